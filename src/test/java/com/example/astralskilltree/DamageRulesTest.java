/*
 * Checks how skills change damage taken and dealt: passive reductions with a cap, the executioner
 * bonus, PvP scaling of ability hits and immortal_core cancelling one death. Ranks are set
 * directly on PlayerSkillData, hits come from /damage or a direct hurtServer call, and taken()
 * measures each hit from full health of 20. The PvP mode is restored to its default in a finally
 * block.
 */
package com.example.astralskilltree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.astralskilltree.common.config.ModConfig;
import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.player.PlayerSkillProvider;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

/** CommonEventHandler.incomingDamage and livingDeath: passive reductions, bonuses, PvP scaling and cheating death. */
class DamageRulesTest {
    /**
     * Tolerance for the float arithmetic of the damage values below.
     */
    private static final float EPSILON = 1.0e-4F;

    /** Runs a /damage line on the player at full health and returns the damage taken. */
    private static float taken(TestWorld world, String damage) {
        return taken(world, () -> world.run(damage));
    }

    private static float taken(TestWorld world, Runnable hit) {
        // Starting every hit at 20 makes the health lost equal the damage taken, as long as the
        // hit does not kill.
        world.player().setHealth(20.0F);
        hit.run();
        return 20.0F - world.player().getHealth();
    }

    @Test
    void passiveReductionsApplyToTheirDamageTypesAndNeverGoBelowAFifth() {
        try (TestWorld world = TestWorld.open()) {
            PlayerSkillData data = world.data();
            // At rank 3 iron_skin does nothing to fall damage and records no mitigation.
            data.setRank(TestWorld.skill("iron_skin"), 3);
            assertEquals(10.0F, taken(world, "/damage @s 10 minecraft:fall"), EPSILON, "fall damage bypasses armour");
            assertEquals(0, data.statistic("damage_mitigated_milli"));

            data.setRank(TestWorld.skill("windstep"), 2);
            // windstep at rank 2 turns 10 fall damage into 6.4.
            assertEquals(6.4F, taken(world, "/damage @s 10 minecraft:fall"), EPSILON);
            // 10 × (1 − 0.15) = 8.5: only iron_skin's 15% applies to fire.
            assertEquals(8.5F, taken(world, "/damage @s 10 minecraft:in_fire"), EPSILON, "windstep only softens falls");
            data.setRank(TestWorld.skill("windstep"), 5);
            // At rank 5 the cut would be 90%, but it stops at 80%, leaving 2 of 10.
            assertEquals(2.0F, taken(world, "/damage @s 10 minecraft:fall"), EPSILON, "a 90% reduction stops at 80%");
        }
    }

    @Test
    void paradoxAndReflexNeedARecentAbilityOrHitNotJustNone() {
        try (TestWorld world = TestWorld.open()) {
            // The unlocks set up paradox, which needs a recent ability, and reflex, which needs a
            // recent hit, as the messages name them.
            world.run("/astral skills unlock @s dimensions_node_10", "/astral skills unlock @s speed_node_10",
                    "/astral skills unlock @s shockwave", "tick 20");
            assertFalse(world.player().hasEffect(MobEffects.SPEED), "reflex: no hit yet");
            // No ability used yet, so the 10 is taken in full.
            assertEquals(10.0F, taken(world, "/damage @s 10 minecraft:generic"), EPSILON, "paradox: no ability yet");
            world.run("tick 20");
            // The hit just taken gives the speed effect within 20 ticks.
            assertTrue(world.player().hasEffect(MobEffects.SPEED), "reflex: hit a moment ago");
            world.run("key Z");
            // Right after pressing Z the same 10-point hit costs 8.6.
            assertEquals(8.6F, taken(world, "/damage @s 10 minecraft:generic"), EPSILON);
            world.run("tick 100");
            // 100 ticks later the ability is no longer recent, and the hit is taken in full again.
            assertEquals(10.0F, taken(world, "/damage @s 10 minecraft:generic"), EPSILON);
        }
    }

    @Test
    void executionerAddsTwelvePercentARankOnlyAtOrBelowThirtyPercentHealth() {
        try (TestWorld world = TestWorld.open()) {
            world.data().setRank(TestWorld.skill("executioner"), 2);
            world.run("/summon minecraft:zombie ~2 ~ ~");
            LivingEntity zombie = world.mob();
            world.run("/damage @e[type=minecraft:zombie] 2 minecraft:player_attack by @s");
            // At full health (20) the zombie takes the plain 2.
            assertEquals(18.0F, zombie.getHealth(), EPSILON);
            zombie.setHealth(6.0F);
            world.run("/damage @e[type=minecraft:zombie] 2 minecraft:player_attack by @s");
            // At 6 of 20, exactly 30%, the hit gets 2 × 12% = 24% more: 2 × 1.24 = 2.48.
            assertEquals(6.0F - 2.0F * 1.24F, zombie.getHealth(), EPSILON);
        }
    }

    @Test
    void abilityDamageBetweenPlayersAndPassiveReductionsFollowThePvpMode() {
        try (TestWorld world = TestWorld.open()) {
            // A second player joins the same server to deal the hits.
            ServerPlayer rival = world.game().server().getPlayerList().placeNewPlayer("PvpRival", player -> { });
            PlayerSkillData rivalData = PlayerSkillProvider.get(rival).orElse(null);
            ServerPlayer player = world.player();
            // 10 player-attack damage from the rival, sent straight to hurtServer without a
            // command.
            Runnable hit = () -> player.hurtServer(player.level(), rival.damageSources().playerAttack(rival), 10.0F);
            ModConfig.PVP_MODE.set(ModConfig.PvpMode.REDUCED);
            try {
                assertEquals(10.0F, taken(world, hit), EPSILON, "a plain hit is not an ability");
                // Hits between begin and end count as ability damage: REDUCED halves 10 to 5,
                // DISABLED makes it 0.
                rivalData.beginAbilityExecution();
                assertEquals(5.0F, taken(world, hit), EPSILON);
                ModConfig.PVP_MODE.set(ModConfig.PvpMode.DISABLED);
                assertEquals(0.0F, taken(world, hit), EPSILON);
                // Ends the ability window so the rival's next hits are plain again.
                rivalData.endAbilityExecution();

                ModConfig.PVP_MODE.set(ModConfig.PvpMode.REDUCED);
                world.data().setRank(TestWorld.skill("iron_skin"), 3);
                // Against a player iron_skin's 15% counts half: 10 × (1 − 0.075) = 9.25.
                assertEquals(10.0F * (1.0F - 0.15F * 0.5F), taken(world, hit), EPSILON, "iron skin counts half against players");
            } finally {
                ModConfig.PVP_MODE.set(ModConfig.PVP_MODE.getDefault());
            }
        }
    }

    @Test
    void immortalCoreCancelsOneDeathThenCoolsDown() {
        try (TestWorld world = TestWorld.open()) {
            PlayerSkillData data = world.data();
            data.setRank(TestWorld.skill("immortal_core"), 1);
            long now = world.player().level().getGameTime();
            // 30 exceeds the full 20 and would kill; immortal_core leaves 1 health and a 7200-tick
            // cooldown instead.
            world.run("/damage @s 30 minecraft:generic");
            assertTrue(world.player().isAlive());
            assertEquals(1.0F, world.player().getHealth(), EPSILON);
            assertEquals(now + 7200, data.cooldownUntil(TestWorld.skill("immortal_core")));
            // No death position is recorded for the cancelled death.
            assertNull(data.lastDeathPosition());

            // With the core cooling down the same hit kills, and the death position is recorded.
            world.run("/damage @s 30 minecraft:generic");
            assertFalse(world.player().isAlive());
            assertNotNull(data.lastDeathPosition());
        }
    }
}
