// Stand-in for Minecraft's Tooltip (intermediary class_7919): the text a widget shows when hovered.
package net.minecraft;

public class class_7919 {
    private final class_2561 text;

    private class_7919(class_2561 text) {
        this.text = text;
    }

    /** of */
    public static class_7919 method_47407(class_2561 text) {
        return new class_7919(text);
    }

    public class_2561 getText() {
        return text;
    }
}
