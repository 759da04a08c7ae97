// Stand-in for Minecraft's net.minecraft.sounds.SoundEvent, written for Astral Skill Tree.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location) {
}
