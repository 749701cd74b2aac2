// Stand-in for Brigadier's IntegerArgumentType: an integer with a minimum.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int minimum;

    private IntegerArgumentType(int minimum) {
        this.minimum = minimum;
    }

    public static IntegerArgumentType integer(int min) {
        return new IntegerArgumentType(min);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(String token) throws CommandSyntaxException {
        // Unlike Brigadier, which reports the command and the number's position, these errors
        // carry no input and cursor 0.
        int value;
        try {
            value = Integer.parseInt(token);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException(new LiteralMessage("Invalid integer '" + token + "'"), null, 0);
        }
        if (value < minimum) {
            throw new CommandSyntaxException(new LiteralMessage("Integer must not be less than " + minimum + ", found " + value), null, 0);
        }
        return value;
    }
}
