// Stand-in for Minecraft's net.minecraft.world.entity.EntitySpawnReason, written for Astral Skill Tree.
package net.minecraft.world.entity;

public enum EntitySpawnReason { MOB_SUMMONED, COMMAND }
