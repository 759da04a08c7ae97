// Stand-in for Mojang's Brigadier com.mojang.brigadier.tree.ArgumentCommandNode, written for Astral Skill Tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

import java.util.function.Predicate;

/** A node matched by a value its argument type parses; the value is stored under the node's name. */
public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final ArgumentType<T> type;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, Predicate<S> requirement) {
        super(name, command, requirement);
        this.type = type;
    }

    public ArgumentType<T> getType() {
        return type;
    }
}
