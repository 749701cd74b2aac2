// Stand-in for Brigadier's StringArgumentType: a single word of 0-9 A-Z a-z _ - . +
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {
    }

    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(String token) throws CommandSyntaxException {
        for (int i = 0; i < token.length(); i++) {
            char c = token.charAt(i);
            if (!(c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || "_-.+".indexOf(c) >= 0)) {
                // The cursor is the offset within this token, not within the whole command as in
                // Brigadier.
                throw new CommandSyntaxException(new LiteralMessage("Expected whitespace to end one argument, but found trailing data"), null, i);
            }
        }
        return token;
    }
}
