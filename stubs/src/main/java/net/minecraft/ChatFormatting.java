// Stand-in for Minecraft's net.minecraft.ChatFormatting (text colours and formats), written for Astral Skill Tree.
package net.minecraft;

public enum ChatFormatting {
    DARK_PURPLE('5', true),
    GOLD('6', true),
    DARK_GRAY('8', true),
    GREEN('a', true),
    AQUA('b', true),
    RED('c', true),
    LIGHT_PURPLE('d', true),
    BOLD('l', false);

    private final char code;
    private final boolean color;

    ChatFormatting(char code, boolean color) {
        this.code = code;
        this.color = color;
    }

    /** The legacy formatting code, the character after the section sign. */
    public char getChar() {
        return code;
    }

    public boolean isColor() {
        return color;
    }
}
