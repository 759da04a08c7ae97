/*
 * Scales ability numbers by config multipliers. The cooldown is the effect's ticks times
 * COOLDOWN_MULTIPLIER, rounded and at least 1. Power is ABILITY_POWER_MULTIPLIER times the rank,
 * with the rank floored at 1. Particle counts are clamped to 1–96.
 */
package com.example.astralskilltree.common.ability;

import com.example.astralskilltree.common.config.ModConfig;
import com.example.astralskilltree.common.skill.SkillDefinition;

import net.minecraft.util.Mth;

public final class AbilityScaling {
    public static long cooldown(SkillDefinition definition) {
        return Math.max(1L, Math.round(definition.effect().cooldownTicks()
                * ModConfig.COOLDOWN_MULTIPLIER.get()));
    }

    public static double power(int rank) {
        return ModConfig.ABILITY_POWER_MULTIPLIER.get() * Math.max(1, rank);
    }

    public static int particleCount(int requested) {
        return Mth.clamp(requested, 1, 96);
    }
    private AbilityScaling() {}
}
