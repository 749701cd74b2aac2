// Stand-in for Minecraft's FeatureSet (intermediary class_7699): carried, never read.
package net.minecraft;

public final class class_7699 {
    class_7699() {
    }
}
