// Stand-in for Minecraft's net.minecraft.util.FormattedCharSequence (one laid-out line of text), written for Astral Skill Tree.
package net.minecraft.util;

public interface FormattedCharSequence {
    /** The plain text of the line. */
    String getString();

    static FormattedCharSequence forward(String text) {
        return () -> text;
    }
}
