// Stand-in for Mojang's Brigadier com.mojang.brigadier.arguments.ArgumentType, written for Astral Skill Tree.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Reads one argument's value at the reader's cursor, leaving the cursor after it. */
@FunctionalInterface
public interface ArgumentType<T> {
    T parse(StringReader reader) throws CommandSyntaxException;
}
