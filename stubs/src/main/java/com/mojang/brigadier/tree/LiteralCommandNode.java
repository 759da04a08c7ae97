// Stand-in for Mojang's Brigadier com.mojang.brigadier.tree.LiteralCommandNode, written for Astral Skill Tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;

import java.util.function.Predicate;

/** A node matched by a fixed word. */
public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(literal, command, requirement);
    }

}
