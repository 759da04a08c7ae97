// Stand-in for Minecraft's net.minecraft.world.entity.Relative, written for Astral Skill Tree.
package net.minecraft.world.entity;

public enum Relative { X, Y, Z, Y_ROT, X_ROT }
