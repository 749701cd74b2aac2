// Stand-in for Minecraft's Language (intermediary class_2477): en_us translations from every assets/<ns>/lang/en_us.json on the class path.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Only en_us files are read, once, on the first getInstance call, and a key in several files keeps
 * the value read last; the game client instead lays the chosen language over en_us and reloads it
 * when the language changes.
 */
public final class class_2477 {
    private static class_2477 instance;
    private final Map<String, String> translations = new HashMap<>();

    private class_2477() {
    }

    /** getInstance */
    public static synchronized class_2477 method_10517() {
        if (instance == null) {
            instance = new class_2477();
            instance.load();
        }
        return instance;
    }

    /** get(key, fallback) */
    public String method_48307(String key, String fallback) {
        return translations.getOrDefault(key, fallback);
    }

    private void load() {
        try {
            Enumeration<URL> roots = class_2477.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("jar")) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    for (JarEntry entry : Collections.list(jar.entries())) {
                        if (entry.getName().matches("assets/[^/]+/lang/en_us\\.json")) {
                            read(jar.getInputStream(entry));
                        }
                    }
                } else if (root.getProtocol().equals("file")) {
                    File[] namespaces = new File(root.toURI()).listFiles(File::isDirectory);
                    for (File ns : namespaces == null ? new File[0] : namespaces) {
                        File file = new File(ns, "lang/en_us.json");
                        if (file.isFile()) {
                            read(new FileInputStream(file));
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the lang files", e);
        }
    }

    private void read(InputStream stream) throws IOException {
        try (InputStream in = stream) {
            translations.putAll(new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() { }.getType()));
        }
    }
}
