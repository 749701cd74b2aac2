// Stand-in for Minecraft's NarrationMessageBuilder (intermediary class_6382): narration is not produced here.
package net.minecraft;

public interface class_6382 {
}
