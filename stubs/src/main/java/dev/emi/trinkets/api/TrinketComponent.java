// Stand-in for the Trinkets component: what an entity wears in its trinket slots.
package dev.emi.trinkets.api;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_1792;
import net.minecraft.class_1799;

public class TrinketComponent {
    /** The worn stacks (host: the `wear` console line adds to it). */
    public final List<class_1799> worn = new ArrayList<>();

    public boolean isEquipped(class_1792 item) {
        return worn.stream().anyMatch(stack -> stack.method_31574(item));
    }
}
