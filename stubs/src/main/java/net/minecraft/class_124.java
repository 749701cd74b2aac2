// Stand-in for Minecraft's Formatting (intermediary class_124): the colours the mod uses.
package net.minecraft;

public enum class_124 {
    /** YELLOW */ field_1054,
    /** GREEN */ field_1060,
    /** RED */ field_1061,
    /** DARK_GRAY */ field_1063,
    /** GOLD */ field_1065,
    /** AQUA */ field_1075,
    /** GRAY */ field_1080
}
