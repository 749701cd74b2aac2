// Stand-in for Brigadier's CommandDispatcher: the command tree, and parsing and running a line word by word.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null);

    public void register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
    }

    /**
     * Walks the tree one space-separated word at a time. A literal the source may use wins over an
     * argument; nodes whose requirement fails are invisible. Runs the command of the last node.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandNode<S> node = root;
        Map<String, Object> arguments = new HashMap<>();
        int cursor = 0;
        // Brigadier reads each argument with a string reader, so quoted or greedy arguments may
        // contain spaces; here every space ends a word.
        for (String word : input.split(" ", -1)) {
            CommandNode<S> next = node.getChild(word);
            CommandSyntaxException error = null;
            // In Brigadier a literal that matches the word is the only candidate even when the
            // source cannot use it; here such a literal is dropped and the argument children are
            // tried.
            if (next != null && (next.getType() != null || !next.canUse(source))) {
                next = null;
            }
            // Takes the first argument child that parses. Brigadier tries every argument child and
            // picks among those that parse.
            for (CommandNode<S> child : node.getChildren()) {
                if (next != null) {
                    break;
                }
                if (child.getType() == null || !child.canUse(source)) {
                    continue;
                }
                try {
                    arguments.put(child.getName(), child.getType().parse(word));
                    next = child;
                } catch (CommandSyntaxException e) {
                    error = error != null ? error : new CommandSyntaxException(e.getRawMessage(), input, cursor + e.getCursor());
                }
            }
            if (next == null) {
                if (error != null) {
                    throw error;
                }
                throw new CommandSyntaxException(new LiteralMessage(node == root
                        ? "Unknown or incomplete command, see below for error"
                        : "Incorrect argument for command"), input, cursor);
            }
            node = next;
            cursor += word.length() + 1;
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException(new LiteralMessage("Unknown or incomplete command, see below for error"), input, input.length());
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
