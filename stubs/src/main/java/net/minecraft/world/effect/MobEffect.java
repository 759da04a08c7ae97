// Stand-in for Minecraft's net.minecraft.world.effect.MobEffect, written for Astral Skill Tree.
package net.minecraft.world.effect;

import net.minecraft.resources.Identifier;

public record MobEffect(Identifier id, boolean isBeneficial) {
}
