// Stand-in for Minecraft's net.minecraft.world.InteractionResult, written for Astral Skill Tree.
package net.minecraft.world;

public enum InteractionResult { SUCCESS, SUCCESS_SERVER, CONSUME, FAIL, PASS }
