/*
 * Checks the kill conditions of two advancements, boss_ability and flawless_hunter, by summoning
 * mobs, killing them with /damage and advancing ticks in a TestWorld.
 */
package com.example.astralskilltree;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AdvancementRulesTest {
    /**
     * Deals 500 player-attack damage from the player to each ender dragon, which in these tests
     * kills the one just summoned.
     */
    private static final String KILL_DRAGON = "/damage @e[type=minecraft:ender_dragon] 500 minecraft:player_attack by @s";

    @Test
    void aBossKillCountsForBossBreakerOnlyRightAfterAnAbility() {
        try (TestWorld world = TestWorld.open()) {
            world.run("/summon minecraft:ender_dragon ~3 ~ ~", KILL_DRAGON);
            // The dragon is recorded as defeated even though the advancement is not granted.
            assertTrue(world.data().defeatedBosses().contains("minecraft:ender_dragon"));
            assertFalse(world.advancementDone("boss_ability"));
            // The kill comes 150 ticks after pressing Z, too late to count.
            world.run("/astral skills unlock @s shockwave", "/summon minecraft:ender_dragon ~3 ~ ~", "key Z", "tick 150", KILL_DRAGON);
            assertFalse(world.advancementDone("boss_ability"));
            // The 300 ticks let shockwave come off its cooldown, so Z casts again and the kill
            // right after it counts.
            world.run("/summon minecraft:ender_dragon ~3 ~ ~", "tick 300", "key Z", KILL_DRAGON);
            assertTrue(world.advancementDone("boss_ability"));
        }
    }

    @Test
    void aStrongKillIsFlawlessOnlyWithoutDamageInTheThirtySecondsBefore() {
        try (TestWorld world = TestWorld.open()) {
            // The 2-point hit lands 590 ticks before the first golem kill, inside the thirty
            // seconds (600 ticks) checked.
            world.run("/damage @s 2 minecraft:generic", "tick 590", "/summon minecraft:iron_golem ~3 ~ ~",
                    "/damage @e[type=minecraft:iron_golem] 200 minecraft:player_attack by @s");
            assertFalse(world.advancementDone("flawless_hunter"));
            // Ten more ticks put the hit 600 ticks back, and this kill counts as flawless.
            world.run("tick 10", "/summon minecraft:iron_golem ~3 ~ ~", "/damage @e[type=minecraft:iron_golem] 200 minecraft:player_attack by @s");
            assertTrue(world.advancementDone("flawless_hunter"));
        }
    }
}
