/*
 * Runs the server-side life of a transformation form. begin stores the form and its absolute end
 * tick in PlayerSkillData, then plays an activation sound and particle burst. tick ends the form
 * once it has expired or is no longer valid, and otherwise emits a branch-specific aura. Sounds
 * and particles are gated by the ModConfig toggles and, for particles, by the player's
 * PlayerVisualPreferences (auras, trails, density). The ring, square, spiral, verticalLoop and
 * speedTrail helpers all emit single dust particles through sendDust.
 */
package com.example.astralskilltree.common.ability;

import com.example.astralskilltree.common.config.ModConfig;
import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.player.PlayerVisualPreferences;
import com.example.astralskilltree.common.skill.SkillBranch;
import com.example.astralskilltree.common.skill.SkillDefinition;
import com.example.astralskilltree.common.skill.SkillNodeType;
import com.example.astralskilltree.common.skill.SkillRegistry;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

public final class TransformationEffects {
    private static final int AURA_INTERVAL = 4;

    /**
     * A node counts as a form if it is a TRANSFORMATION node or if its effect type is "ascension",
     * whatever its node type.
     */
    public static boolean isForm(SkillDefinition definition) {
        return definition.type() == SkillNodeType.TRANSFORMATION
                || definition.effect().type().equals("ascension");
    }

    public static void begin(ServerPlayer player, PlayerSkillData data, SkillDefinition definition, long gameTime) {
        // The effect's "duration" value defaults to 200 ticks for ascension and 180 otherwise. It
        // is rounded, then clamped to 20–72,000 ticks, so a configured 10 becomes 20.
        int duration = (int) Math.round(definition.effect().value(
                "duration",
                definition.effect().type().equals("ascension") ? 200.0D : 180.0D
        ));
        duration = Math.max(20, Math.min(72_000, duration));

        // The end tick is absolute: at game time 1000 with 180 ticks it is 1180, and tick compares
        // it against the level's game time.
        data.setTransformation(definition.id(), gameTime + duration);

        if (ModConfig.ENABLE_SOUNDS.get()) {
            // Passing null as the player sends the sound to every nearby listener, including this
            // player. Volume is 1.0 for LEGENDARY and 0.72 otherwise, and pitch is 1.30 for
            // DIMENSIONS and 1.05 otherwise.
            player.level().playSound(
                    null, player.blockPosition(), activationSound(definition.branch()),
                    SoundSource.PLAYERS,
                    definition.branch() == SkillBranch.LEGENDARY ? 1.0F : 0.72F,
                    definition.branch() == SkillBranch.DIMENSIONS ? 1.30F : 1.05F
            );
        }

        if (ModConfig.ENABLE_PARTICLES.get() && PlayerVisualPreferences.get(player.getUUID()).auras()) {
            burst(player, definition.branch());
        }
    }

    /**
     * Returns true when the active transformation ended during this tick.
     */
    public static boolean tick(ServerPlayer player, PlayerSkillData data) {
        if (data.activeTransformation() == null) {
            return false;
        }

        SkillDefinition definition = SkillRegistry.get(data.activeTransformation());
        long gameTime = player.level().getGameTime();
        // The form ends when its definition is no longer registered, the player no longer has the
        // skill, or the end tick has been reached. Because the comparison is <=, a form ending at
        // 1180 ends on tick 1180 itself.
        if (definition == null || !data.hasSkill(definition.id()) || data.transformationUntil() <= gameTime) {
            // The branch is read before clearing so the fading burst keeps the form's colour. An
            // unregistered definition falls back to MAGIC.
            SkillBranch branch = definition == null ? SkillBranch.MAGIC : definition.branch();
            data.clearTransformation();
            if (ModConfig.ENABLE_PARTICLES.get() && PlayerVisualPreferences.get(player.getUUID()).auras()) {
                fadingBurst(player, branch);
            }
            if (ModConfig.ENABLE_SOUNDS.get()) {
                player.level().playSound(
                        null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                        SoundSource.PLAYERS, 0.38F, 0.72F
                );
            }
            return true;
        }

        PlayerVisualPreferences.Preferences preferences = PlayerVisualPreferences.get(player.getUUID());
        // The aura interval is AURA_INTERVAL divided by density, rounded, and never below 4 ticks.
        // Density 0.5 gives 8 ticks, while density 2 gives 2, which is raised to 4.
        int interval = Math.max(AURA_INTERVAL, (int) Math.round(AURA_INTERVAL / preferences.density()));
        // The interval is timed by player.tickCount, so each player's aura pulses on its own
        // schedule rather than on the world clock.
        if (ModConfig.ENABLE_PARTICLES.get() && preferences.auras() && player.tickCount % interval == 0) {
            aura(player, definition.branch());
        }
        return false;
    }

    private static void aura(ServerPlayer player, SkillBranch branch) {
        ServerLevel level = player.level();
        Vec3 base = player.position();
        // The phase advances 0.16 radians per player tick, which turns the shapes. The colour
        // keeps only the RGB bits of the branch colour for the dust particles.
        double phase = player.tickCount * 0.16D;
        int color = branch.color() & 0x00FFFFFF;

        // This switch is a statement with no default, so a branch without a case here simply shows
        // no aura. Negative phases spin a ring the opposite way to the one below it.
        switch (branch) {
            case STRENGTH -> {
                ring(level, base.add(0.0D, 0.12D, 0.0D), 1.0D + 0.12D * Math.sin(phase), 7, color, phase, 1.0F);
                level.sendParticles(ParticleTypes.FLAME, player.getX(), player.getY() + 0.55D, player.getZ(), 2, 0.42D, 0.28D, 0.42D, 0.01D);
            }
            case DEFENSE -> {
                ring(level, base.add(0.0D, 0.45D, 0.0D), 0.88D, 5, color, phase, 0.88F);
                ring(level, base.add(0.0D, 1.28D, 0.0D), 0.72D, 5, 0x00BDE6FF, -phase, 0.72F);
            }
            case SPEED -> {
                // The speed trail obeys the separate trails preference, while the cloud puff is
                // always sent.
                if (PlayerVisualPreferences.get(player.getUUID()).trails()) {
                    speedTrail(level, player, color);
                }
                level.sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY() + 0.12D, player.getZ(), 1, 0.32D, 0.04D, 0.32D, 0.015D);
            }
            case SURVIVAL -> {
                for (int i = 0; i < 6; i++) {
                    double y = 0.20D + i * 0.28D;
                    sendDust(level, base.add(Math.cos(phase + i * 1.05D) * 0.72D, y, Math.sin(phase + i * 1.05D) * 0.72D), color, 0.82F);
                }
                // The heart fires only when the tick is also an aura tick. With interval 4 that is
                // every 20 ticks, but with interval 8 it is every 40.
                if (player.tickCount % 20 == 0) {
                    level.sendParticles(ParticleTypes.HEART, player.getX(), player.getY() + 1.65D, player.getZ(), 1, 0.20D, 0.10D, 0.20D, 0.0D);
                }
            }
            case MINING -> {
                square(level, base.add(0.0D, 0.10D, 0.0D), 0.92D, color, phase * 0.3D);
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, player.getX(), player.getY() + 0.35D, player.getZ(), 2, 0.55D, 0.18D, 0.55D, 0.025D);
            }
            case NATURE -> {
                spiral(level, base, color, phase, 7, 0.82D, 1.85D);
                level.sendParticles(ParticleTypes.HAPPY_VILLAGER, player.getX(), player.getY() + 0.45D, player.getZ(), 1, 0.55D, 0.35D, 0.55D, 0.0D);
            }
            case ALCHEMY -> {
                spiral(level, base, color, -phase, 7, 0.68D, 1.65D);
                level.sendParticles(ParticleTypes.WITCH, player.getX(), player.getY() + 1.10D, player.getZ(), 2, 0.50D, 0.55D, 0.50D, 0.015D);
            }
            case MAGIC -> {
                ring(level, base.add(0.0D, 0.38D, 0.0D), 0.92D, 6, color, phase, 0.82F);
                ring(level, base.add(0.0D, 1.55D, 0.0D), 0.72D, 6, 0x0064E9FF, -phase * 1.35D, 0.68F);
                level.sendParticles(ParticleTypes.ENCHANT, player.getX(), player.getY() + 1.0D, player.getZ(), 1, 0.45D, 0.55D, 0.45D, 0.02D);
            }
            case SUMMONING -> {
                ring(level, base.add(0.0D, 0.28D, 0.0D), 1.05D, 7, color, -phase, 0.90F);
                level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, player.getX(), player.getY() + 0.75D, player.getZ(), 2, 0.62D, 0.55D, 0.62D, 0.01D);
            }
            case DIMENSIONS -> {
                verticalLoop(level, base.add(0.0D, 1.0D, 0.0D), color, phase);
                level.sendParticles(ParticleTypes.REVERSE_PORTAL, player.getX(), player.getY() + 1.0D, player.getZ(), 2, 0.50D, 0.72D, 0.50D, 0.02D);
            }
            case TECHNOLOGY -> {
                square(level, base.add(0.0D, 0.18D, 0.0D), 1.02D, color, Math.PI / 4.0D);
                square(level, base.add(0.0D, 1.25D, 0.0D), 0.62D, 0x0065E9FF, -phase * 0.25D);
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, player.getX(), player.getY() + 1.0D, player.getZ(), 2, 0.50D, 0.65D, 0.50D, 0.04D);
            }
            case LEGENDARY -> {
                ring(level, base.add(0.0D, 0.14D, 0.0D), 1.28D, 8, color, phase, 1.08F);
                ring(level, base.add(0.0D, 2.08D, 0.0D), 0.62D, 7, 0x00D95CFF, -phase, 0.82F);
                level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1.10D, player.getZ(), 2, 0.58D, 0.8D, 0.58D, 0.015D);
            }
        }
    }

    private static void speedTrail(ServerLevel level, ServerPlayer player, int color) {
        // Only horizontal motion is considered. Below a squared speed of 0.002 (about 0.045 blocks
        // per tick) the player counts as standing still and gets a small ring instead.
        Vec3 movement = player.getDeltaMovement().multiply(1.0D, 0.0D, 1.0D);
        if (movement.lengthSqr() < 0.002D) {
            ring(level, player.position().add(0.0D, 0.12D, 0.0D), 0.78D, 5, color, player.tickCount * 0.2D, 0.72F);
            return;
        }
        Vec3 backward = movement.normalize().scale(-1.0D);
        // Seven dust points run behind the player, each 0.28 blocks further back and 0.08 higher.
        // They alternate 0.22 to either side along the horizontal perpendicular of the backward
        // direction.
        for (int i = 1; i <= 7; i++) {
            double side = (i % 2 == 0 ? 1 : -1) * 0.22D;
            Vec3 perpendicular = new Vec3(-backward.z, 0.0D, backward.x).scale(side);
            sendDust(level, player.position().add(0.0D, 0.15D + i * 0.08D, 0.0D)
                    .add(backward.scale(i * 0.28D)).add(perpendicular), color, 0.72F);
        }
    }

    private static void ring(ServerLevel level, Vec3 center, double radius, int points, int color, double offset, float size) {
        for (int i = 0; i < points; i++) {
            // Points are spread evenly around the circle, and the offset rotates the whole ring.
            double angle = Math.PI * 2.0D * i / points + offset;
            sendDust(level, center.add(Math.cos(angle) * radius, 0.0D, Math.sin(angle) * radius), color, size);
        }
    }

    private static void square(ServerLevel level, Vec3 center, double radius, int color, double rotation) {
        for (int i = 0; i < 8; i++) {
            double angle = rotation + Math.PI * 2.0D * i / 8.0D;
            // Radius alternates between full size at even indices and 0.72 of it at odd ones. This
            // gives an eight-point star outline whose tips lie at rotation plus multiples of 90°.
            double scale = i % 2 == 0 ? radius : radius * 0.72D;
            sendDust(level, center.add(Math.cos(angle) * scale, 0.0D, Math.sin(angle) * scale), color, 0.82F);
        }
    }

    private static void spiral(ServerLevel level, Vec3 base, int color, double phase, int points, double radius, double height) {
        for (int i = 0; i < points; i++) {
            // t runs from 0 to 1 across the points, which requires at least two points. The spiral
            // makes 1.75 turns (3.5π) while rising from 0.15 to 0.15 + height.
            double t = i / (double) (points - 1);
            double angle = phase + t * Math.PI * 3.5D;
            sendDust(level, base.add(Math.cos(angle) * radius, 0.15D + t * height, Math.sin(angle) * radius), color, 0.78F);
        }
    }

    private static void verticalLoop(ServerLevel level, Vec3 center, int color, double phase) {
        // The loop stands in a vertical plane that slowly turns about the vertical axis at 0.17
        // times the phase. Its horizontal half-width is 0.82 and its half-height 1.05, so it is an
        // ellipse.
        Vec3 look = new Vec3(Math.cos(phase * 0.17D), 0.0D, Math.sin(phase * 0.17D));
        Vec3 side = new Vec3(-look.z, 0.0D, look.x);
        for (int i = 0; i < 9; i++) {
            double angle = Math.PI * 2.0D * i / 9.0D + phase;
            Vec3 point = center.add(side.scale(Math.cos(angle) * 0.82D))
                    .add(0.0D, Math.sin(angle) * 1.05D, 0.0D);
            sendDust(level, point, color, 0.85F);
        }
    }

    private static void burst(ServerPlayer player, SkillBranch branch) {
        ServerLevel level = player.level();
        Vec3 center = player.position().add(0.0D, 0.18D, 0.0D);
        // Three rings are stacked 0.72 blocks apart, each 0.18 wider than the last and each
        // rotated 0.35 radians from the one below, with 10 points apiece.
        for (int layer = 0; layer < 3; layer++) {
            ring(level, center.add(0.0D, layer * 0.72D, 0.0D), 0.85D + layer * 0.18D, 10, (branch.color() & 0x00FFFFFF), layer * 0.35D, 1.0F);
        }
    }

    private static void fadingBurst(ServerPlayer player, SkillBranch branch) {
        ring(player.level(), player.position().add(0.0D, 0.45D, 0.0D), 1.25D, 12, branch.color() & 0x00FFFFFF, 0.0D, 0.68F);
    }

    private static void sendDust(ServerLevel level, Vec3 point, int color, float size) {
        // A count of 1 with zero spread and speed places each dust particle exactly at the given
        // point.
        level.sendParticles(new DustParticleOptions(color, size), point.x, point.y, point.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
    }

    private static SoundEvent activationSound(SkillBranch branch) {
        // The switch expression must cover every SkillBranch constant without a default, so adding
        // a branch will not compile until it gets a sound here.
        return switch (branch) {
            case STRENGTH -> SoundEvents.ANVIL_LAND;
            case DEFENSE -> SoundEvents.BEACON_POWER_SELECT;
            case SPEED -> SoundEvents.FIREWORK_ROCKET_LAUNCH;
            case SURVIVAL -> SoundEvents.TOTEM_USE;
            case MINING -> SoundEvents.AMETHYST_BLOCK_RESONATE;
            case NATURE -> SoundEvents.BONE_MEAL_USE;
            case ALCHEMY -> SoundEvents.BREWING_STAND_BREW;
            case MAGIC -> SoundEvents.EVOKER_CAST_SPELL;
            case SUMMONING -> SoundEvents.SCULK_CATALYST_BLOOM;
            case DIMENSIONS -> SoundEvents.PORTAL_TRIGGER;
            case TECHNOLOGY -> SoundEvents.BEACON_ACTIVATE;
            case LEGENDARY -> SoundEvents.END_PORTAL_SPAWN;
        };
    }
    private TransformationEffects() {}
}
