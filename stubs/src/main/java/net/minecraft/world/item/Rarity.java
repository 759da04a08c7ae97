// Stand-in for Minecraft's net.minecraft.world.item.Rarity, written for Astral Skill Tree.
package net.minecraft.world.item;

public enum Rarity { COMMON, UNCOMMON, RARE, EPIC }
