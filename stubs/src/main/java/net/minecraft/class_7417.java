// Stand-in for Minecraft's TextContent (intermediary class_7417): the own part of a text, without its siblings.
package net.minecraft;

public interface class_7417 {
    /** The plain string of this content (host name). */
    String asString();
}
