// Stand-in for Minecraft's net.minecraft.sounds.SoundSource, written for Astral Skill Tree.
package net.minecraft.sounds;

public enum SoundSource { MASTER, PLAYERS, HOSTILE, BLOCKS }
