// Stand-in for Minecraft's Registries (intermediary class_7923): the item registry (defaulted to air) and screen handler types.
package net.minecraft;

public final class class_7923 {
    /** ITEM: unknown ids give minecraft:air */
    public static final class_2378<class_1792> field_41178 = new class_2370<>(class_2960.method_60655("minecraft", "air"));
    /** SCREEN_HANDLER */
    public static final class_2378<class_3917<?>> field_41187 = new class_2370<>(null);

    static {
        for (String block : new String[] {"air", "iron_block", "gold_block", "emerald_block", "diamond_block"}) {
            field_41178.add(class_2960.method_60655("minecraft", block), new class_1747(new class_1792.class_1793()));
        }
        for (String item : new String[] {"netherite_ingot", "nether_star"}) {
            field_41178.add(class_2960.method_60655("minecraft", item), new class_1792(new class_1792.class_1793()));
        }
    }

    private class_7923() {
    }
}
