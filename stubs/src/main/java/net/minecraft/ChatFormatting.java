// Stand-in for Minecraft's net.minecraft.ChatFormatting (text colours and formats), written for Astral Skill Tree.
package net.minecraft;

public enum ChatFormatting {
    DARK_PURPLE(true),
    GOLD(true),
    DARK_GRAY(true),
    GREEN(true),
    AQUA(true),
    RED(true),
    LIGHT_PURPLE(true),
    BOLD(false);

    private final boolean color;

    ChatFormatting(boolean color) {
        this.color = color;
    }

    public boolean isColor() {
        return color;
    }
}
