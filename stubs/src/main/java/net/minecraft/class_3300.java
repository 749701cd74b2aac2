// Stand-in for Minecraft's ResourceManager (intermediary class_3300): the client's assets, looked up by identifier.
package net.minecraft;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

public interface class_3300 {
    /** getResource: assets/<namespace>/<path> */
    Optional<class_3298> method_14486(class_2960 id);

    /** findResources: every file under assets/<any namespace>/<startingPath> whose id passes the filter */
    Map<class_2960, class_3298> method_14488(String startingPath, Predicate<class_2960> filter);
}
