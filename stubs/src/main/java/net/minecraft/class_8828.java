// Stand-in for Minecraft's plain (literal) text content (intermediary class_8828).
package net.minecraft;

public record class_8828(String string) implements class_7417 {
    @Override
    public String asString() {
        return string;
    }
}
