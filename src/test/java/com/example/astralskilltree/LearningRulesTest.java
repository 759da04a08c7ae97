/*
 * Drives skill learning and upgrading through the same learn and upgrade packets the tree screen
 * sends. It checks the result key of each request, along with the ranks and points left
 * afterwards. Each test opens a fresh TestWorld and walks one player through refusals and
 * successes in order, so later steps rely on the points, levels and skills that earlier steps
 * gave. Config values changed mid-test are put back to their defaults in finally blocks, so every
 * test starts from the defaults.
 */
package com.example.astralskilltree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.astralskilltree.client.ClientSkillState;
import com.example.astralskilltree.common.config.ModConfig;
import com.example.astralskilltree.network.LearnSkillPacket;
import com.example.astralskilltree.network.UpgradeSkillPacket;

import org.junit.jupiter.api.Test;

/** SkillManager.learn and SkillRequirements.failureKey, driven by the learn and upgrade packets as the tree screen sends them. */
class LearningRulesTest {
    /**
     * Returns the result key of a learn request, so each check compares a plain string such as
     * "learned" or the name of the refusal.
     */
    private static String learn(TestWorld world, String path) {
        return world.result(new LearnSkillPacket(TestWorld.skill(path)));
    }

    /**
     * Works like learn, but asks for one more rank of a skill already held.
     */
    private static String upgrade(TestWorld world, String path) {
        return world.result(new UpgradeSkillPacket(TestWorld.skill(path)));
    }

    @Test
    void requestsForUnknownUnlearnedOrUnaffordableSkillsAndRanksAboveTheMaximumAreRefused() {
        try (TestWorld world = TestWorld.open()) {
            // The refusals come in this order: an unknown id, an upgrade before the skill is
            // learned, then a learn with an empty point pool.
            assertEquals("unknown_skill", learn(world, "no_such_skill"));
            assertEquals("learn_first", upgrade(world, "heavy_blow"));
            assertEquals("not_enough_points", learn(world, "heavy_blow"));
            // The client state follows the last outcome, so after a refusal lastSuccess is false.
            assertFalse(ClientSkillState.lastSuccess());

            // The ten points pay for the learn and the two upgrades at one point each, which
            // leaves the 7 checked below.
            world.run("/astral skills givepoints @s 10");
            assertEquals("learned", learn(world, "heavy_blow"));
            assertTrue(ClientSkillState.lastSuccess());
            assertEquals("upgraded", upgrade(world, "heavy_blow"));
            assertEquals("upgraded", upgrade(world, "heavy_blow"));
            // heavy_blow's own maximum (3) is below the server's (5).
            assertEquals("max_rank", upgrade(world, "heavy_blow"));
            assertEquals(3, world.data().rank(TestWorld.skill("heavy_blow")));
            assertEquals(7, world.data().skillPoints());

            // With the server maximum at 1, a newly learned skill is already at the cap.
            // Windstep's single point takes the pool from 7 to 6.
            ModConfig.MAX_SKILL_RANK.set(1);
            try {
                assertEquals("learned", learn(world, "windstep"));
                assertEquals("max_rank", upgrade(world, "windstep"));
                assertEquals(1, world.data().rank(TestWorld.skill("windstep")));
                assertEquals(6, world.data().skillPoints());
            } finally {
                ModConfig.MAX_SKILL_RANK.set(ModConfig.MAX_SKILL_RANK.getDefault());
            }

            // Once the player is dead, the upgrade is refused as player_unavailable and the rank
            // stays at 1.
            world.run("/kill");
            assertEquals("player_unavailable", upgrade(world, "windstep"));
            assertEquals(1, world.data().rank(TestWorld.skill("windstep")));
        }
    }

    /**
     * Requirements are met one at a time, so each refusal names the next one missing: executioner
     * first lacks heavy_blow, then level 3.
     */
    @Test
    void prerequisitesAndTheLevelAreCheckedAndOneOfTwoAlternativePrerequisitesSuffices() {
        try (TestWorld world = TestWorld.open()) {
            world.run("/astral skills givepoints @s 20");
            assertEquals("missing_prerequisite", learn(world, "executioner"));
            assertEquals("learned", learn(world, "heavy_blow"));
            assertEquals("min_level_required", learn(world, "executioner"));
            world.run("/xp add @s 3 levels");
            assertEquals("learned", learn(world, "executioner"));

            // strength_node_13 needs strength_node_11 or strength_node_12 (which conflict with each other).
            world.run("/xp add @s 40 levels");
            // Forty levels remove any level gate, so this refusal comes from the alternative
            // prerequisites alone.
            assertEquals("missing_prerequisite", learn(world, "strength_node_13"));
            // The unlock command places strength_node_12 without charging points.
            world.run("/astral skills unlock @s strength_node_12");
            assertEquals("learned", learn(world, "strength_node_13"));
            // heavy_blow (1), executioner (2) and strength_node_13 (7) are paid for, and the
            // unlocked node is free, which leaves 10.
            assertEquals(20 - 1 - 2 - 7, world.data().skillPoints());
        }
    }

    @Test
    void advancementDimensionBossAndConflictRequirementsAreEnforced() {
        try (TestWorld world = TestWorld.open()) {
            // Forty points and levels, plus two unlocked skills, clear the cost, level and
            // prerequisite checks, so each later refusal tests one requirement.
            world.run("/astral skills givepoints @s 40", "/xp add @s 40 levels",
                    "/astral skills unlock @s strength_node_13", "/astral skills unlock @s nether_adaptation");

            assertEquals("advancement_required", learn(world, "strength_node_14"));
            ModConfig.REQUIRE_ADVANCEMENTS.set(false);
            try {
                assertEquals("learned", learn(world, "strength_node_14"));
            } finally {
                ModConfig.REQUIRE_ADVANCEMENTS.set(ModConfig.REQUIRE_ADVANCEMENTS.getDefault());
            }
            // Upgrades check the advancement too, so a rank gained while the check was off does
            // not let the skill be upgraded.
            assertEquals("advancement_required", upgrade(world, "strength_node_14"));
            // Granting the advancement with the command then meets the requirement.
            world.run("/advancement grant @s only minecraft:story/enter_the_end");
            assertEquals("upgraded", upgrade(world, "strength_node_14"));

            assertEquals("dimension_required", learn(world, "end_walker"));
            world.run("portal minecraft:the_nether");
            assertEquals("learned", learn(world, "end_walker"));

            assertEquals("boss_required", learn(world, "dragon_heart"));
            // The dragon is summoned and killed with damage credited to the player, which records
            // the boss that dragon_heart needs.
            world.run("/summon minecraft:ender_dragon", "/damage @e[type=minecraft:ender_dragon] 1000 minecraft:player_attack by @s");
            assertEquals("learned", learn(world, "dragon_heart"));

            // Holding strength_node_11 blocks strength_node_12, and the refusal leaves that skill
            // unlearned.
            world.run("/astral skills unlock @s strength_node_10", "/astral skills unlock @s strength_node_11");
            assertEquals("conflicting_skill", learn(world, "strength_node_12"));
            assertFalse(world.data().hasSkill(TestWorld.skill("strength_node_12")));
            // The 17 spent points come only from the four paid actions; skills placed by the
            // unlock command add nothing to the sum.
            assertEquals(7 + 7 + 2 + 1, world.data().spentPoints());
        }
    }

    /**
     * The outer try restores ALLOW_ALL_BRANCHES even when an assertion fails in either world.
     */
    @Test
    void restrictedBranchesAreClosedToNonHybridArchetypesAndPreferredBranchesCostOnePointLess() {
        try {
            try (TestWorld hybrid = TestWorld.open()) {
                // Restriction is switched on inside the first world, and the hybrid player can
                // still learn a restricted skill.
                ModConfig.ALLOW_ALL_BRANCHES.set(false);
                hybrid.run("/astral skills givepoints @s 1");
                assertEquals("learned", learn(hybrid, "arcane_reservoir"), "hybrid is never restricted");
            }
            try (TestWorld guardian = TestWorld.open()) {
                guardian.run("/astral skills archetype guardian", "/astral skills givepoints @s 10", "/xp add @s 3 levels");
                // A refused learn charges nothing, so the pool stays at 10.
                assertEquals("branch_restricted", learn(guardian, "arcane_reservoir"));
                assertEquals(10, guardian.data().skillPoints());
                assertEquals("learned", learn(guardian, "heavy_blow"));
                assertEquals(9, guardian.data().skillPoints(), "a preferred skill of cost 1 still costs 1");
                // The three levels given above meet executioner's level gate, so only its price is
                // under test here.
                assertEquals("learned", learn(guardian, "executioner"));
                assertEquals(8, guardian.data().skillPoints(), "a preferred skill of cost 2 costs 1");

                // With all branches allowed, windstep (1) and dash (2) take the pool from 8 to 5
                // at full price.
                ModConfig.ALLOW_ALL_BRANCHES.set(true);
                assertEquals("learned", learn(guardian, "windstep"));
                assertEquals("learned", learn(guardian, "dash"));
                assertEquals(5, guardian.data().skillPoints(), "speed is not a guardian branch: dash costs its full 2");
            }
        } finally {
            ModConfig.ALLOW_ALL_BRANCHES.set(ModConfig.ALLOW_ALL_BRANCHES.getDefault());
        }
    }
}
