// Stand-in for Brigadier's LiteralMessage: a message of fixed text.
package com.mojang.brigadier;

public record LiteralMessage(String getString) implements Message {
}
