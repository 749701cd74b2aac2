// Stand-in for Minecraft's EntityArgumentType (intermediary class_2186): a player name, resolved on the server when the command runs.
package net.minecraft;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2186 implements ArgumentType<String> {
    private class_2186() {
    }

    /** player */
    public static class_2186 method_9305() {
        return new class_2186();
    }

    /** getPlayer: the online player with that name */
    public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        String playerName = context.getArgument(name, String.class);
        class_3222 player = context.getSource().method_9211().method_3760().method_14566(playerName);
        if (player == null) {
            throw new CommandSyntaxException(class_2561.method_43471("argument.entity.notfound.player"));
        }
        return player;
    }

    @Override
    public String parse(String token) {
        return token;
    }
}
