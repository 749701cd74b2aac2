// The client's resource manager (Minecraft's ResourceManager, class_3300): serves assets/<namespace>/<path> from the classpath.
package host.game;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

/**
 * Unlike Minecraft's resource manager, which searches the enabled resource packs, this stub looks
 * only on the classpath, so the first matching resource found there is returned.
 */
final class ClientResources implements class_3300 {
    private final ClassLoader loader = ClientResources.class.getClassLoader();

    @Override
    public Optional<class_3298> method_14486(class_2960 id) {
        URL url = loader.getResource("assets/" + id.method_12836() + "/" + id.method_12832());
        return url == null ? Optional.empty() : Optional.of(new class_3298(url));
    }

    @Override
    public Map<class_2960, class_3298> method_14488(String startingPath, Predicate<class_2960> filter) {
        Map<class_2960, class_3298> found = new TreeMap<>(Comparator.comparing(class_2960::toString));
        try {
            for (URL root : Collections.list(loader.getResources("assets"))) {
                Path assets = toPath(root.toURI());
                try (Stream<Path> namespaces = Files.list(assets)) {
                    for (Path namespace : namespaces.toList()) {
                        collect(namespace, startingPath, filter, found);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot list assets: " + e, e);
        }
        return found;
    }

    private static void collect(Path namespaceDir, String startingPath, Predicate<class_2960> filter,
                                Map<class_2960, class_3298> found) throws IOException {
        Path start = namespaceDir.resolve(startingPath);
        if (!Files.isDirectory(start)) {
            return;
        }
        String namespace = namespaceDir.getFileName().toString().replace("/", "");
        try (Stream<Path> files = Files.walk(start)) {
            for (Path file : files.filter(Files::isRegularFile).toList()) {
                String path = namespaceDir.relativize(file).toString().replace('\\', '/');
                class_2960 id;
                try {
                    id = class_2960.method_60655(namespace, path);
                } catch (IllegalArgumentException e) {
                    continue;
                }
                if (filter.test(id)) {
                    // putIfAbsent keeps the copy from the first classpath root that holds an id,
                    // whereas Minecraft returns the copy from the highest-priority pack.
                    found.putIfAbsent(id, new class_3298(file.toUri().toURL()));
                }
            }
        }
    }

    private static Path toPath(URI uri) throws IOException {
        if (!"jar".equals(uri.getScheme())) {
            return Path.of(uri);
        }
        try {
            FileSystems.newFileSystem(uri, Map.of());
        } catch (FileSystemAlreadyExistsException e) {
            // already open: reuse it
        }
        return Path.of(uri);
    }
}
