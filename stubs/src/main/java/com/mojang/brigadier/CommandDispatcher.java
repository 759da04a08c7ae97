// Stand-in for Mojang's Brigadier com.mojang.brigadier.CommandDispatcher, written for Astral Skill Tree.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

/** A command tree and the parser that runs space-separated input through it. */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Merges the built literal into the root and returns the node now in the tree. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        return (LiteralCommandNode<S>) root.getChild(built.getName());
    }

    /** Parses the input token by token from the root and runs the command of the node it ends on. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') {
                    throw incorrectArgument();
                }
                reader.skip();
            }
            node = step(node, reader, source, arguments);
        }
        if (node.getCommand() == null) {
            throw unknownCommand();
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** Moves from the node to the child that accepts the next token: literals first, then arguments. */
    private CommandNode<S> step(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        int end = reader.getString().indexOf(' ', start);
        if (end < 0) {
            end = reader.getString().length();
        }
        String token = reader.getString().substring(start, end);
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode && child.canUse(source) && child.getName().equals(token)) {
                reader.setCursor(end);
                return child;
            }
        }
        CommandSyntaxException firstError = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof ArgumentCommandNode<S, ?> argument && child.canUse(source)) {
                try {
                    Object value = argument.getType().parse(reader);
                    if (reader.getCursor() > start) {
                        arguments.put(argument.getName(), value);
                        return argument;
                    }
                } catch (CommandSyntaxException error) {
                    if (firstError == null) {
                        firstError = error;
                    }
                }
                reader.setCursor(start);
            }
        }
        if (firstError != null) {
            throw firstError;
        }
        throw node == root ? unknownCommand() : incorrectArgument();
    }

    private static CommandSyntaxException unknownCommand() {
        return new CommandSyntaxException("Unknown or incomplete command");
    }

    private static CommandSyntaxException incorrectArgument() {
        return new CommandSyntaxException("Incorrect argument for command");
    }
}
