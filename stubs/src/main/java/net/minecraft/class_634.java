// Stand-in for Minecraft's ClientPlayNetworkHandler (intermediary class_634): present while the client is connected.
package net.minecraft;

public class class_634 {
}
