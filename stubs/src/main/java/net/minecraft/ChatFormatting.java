// Stand-in for Minecraft's net.minecraft.ChatFormatting (text colours and formats), written for Astral Skill Tree.
package net.minecraft;

public enum ChatFormatting { DARK_PURPLE, GOLD, DARK_GRAY, GREEN, AQUA, RED, LIGHT_PURPLE, BOLD }
