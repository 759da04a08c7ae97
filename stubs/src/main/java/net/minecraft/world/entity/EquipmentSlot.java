// Stand-in for Minecraft's net.minecraft.world.entity.EquipmentSlot, written for Astral Skill Tree.
package net.minecraft.world.entity;

public enum EquipmentSlot { MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD }
