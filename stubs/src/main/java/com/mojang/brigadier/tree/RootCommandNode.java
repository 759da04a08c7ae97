// Stand-in for Mojang's Brigadier com.mojang.brigadier.tree.RootCommandNode, written for Astral Skill Tree.
package com.mojang.brigadier.tree;

/** The nameless top of a command tree; every source may use it. */
public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super("", null, source -> true);
    }
}
