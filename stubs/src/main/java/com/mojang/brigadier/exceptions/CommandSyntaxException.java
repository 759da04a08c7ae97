// Stand-in for Mojang's Brigadier com.mojang.brigadier.exceptions.CommandSyntaxException, written for Astral Skill Tree.
package com.mojang.brigadier.exceptions;

/** A command that could not be parsed or run; the message is shown to the sender. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
