// Stand-in for Minecraft's CommandManager (intermediary class_2170): the dispatcher, its builders, and running a command line with the game's error lines.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

public class class_2170 {
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    /** Builds the command tree: every CommandRegistrationCallback registers into it. */
    public class_2170(class_5364 environment) {
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, environment);
    }

    /** literal */
    public static LiteralArgumentBuilder<class_2168> method_9247(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /** argument */
    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** executeWithPrefix: runs the command (leading "/" optional); errors go to the source */
    public void method_44252(class_2168 source, String command) {
        String input = command.startsWith("/") ? command.substring(1) : command;
        try {
            dispatcher.execute(input, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getRawMessage().getString()).method_27692(class_124.field_1061));
            if (e.getInput() != null && e.getCursor() >= 0) {
                int at = Math.min(e.getInput().length(), e.getCursor());
                source.method_9213(class_2561.method_43470(at > 10 ? "..." : "")
                        .method_10852(class_2561.method_43470(e.getInput().substring(Math.max(0, at - 10))))
                        .method_10852(class_2561.method_43471("command.context.here")));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            source.method_9213(class_2561.method_43471("command.failed").method_27692(class_124.field_1061));
        }
    }

    /** Stand-in for CommandManager.RegistrationEnvironment (intermediary class_2170.class_5364). */
    public enum class_5364 {
        /** INTEGRATED */ field_25421
    }
}
