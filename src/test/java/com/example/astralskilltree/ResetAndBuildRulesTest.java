/*
 * Checks resets and saved builds. A reset charges a cost from the point pool and is refused when
 * the pool can't pay it. Builds are saved to and loaded from numbered slots through
 * ManageBuildPacket, whose flag chooses load (true) or save (false). Each test opens a fresh world
 * and builds up points, levels and skills step by step before checking the refusal or result key.
 */
package com.example.astralskilltree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.astralskilltree.client.ClientSkillState;
import com.example.astralskilltree.common.config.ModConfig;
import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.skill.SkillManager;
import com.example.astralskilltree.network.LearnSkillPacket;
import com.example.astralskilltree.network.ManageBuildPacket;
import com.example.astralskilltree.network.ResetSkillsPacket;
import com.example.astralskilltree.network.UpgradeSkillPacket;

import org.junit.jupiter.api.Test;

/** SkillManager.reset and the saved builds: what they charge and when they refuse. */
class ResetAndBuildRulesTest {
    /**
     * Learns the skill, then upgrades it ranks - 1 times and checks the rank reached. world.send
     * drops the result keys, so a failure only shows up in that check.
     */
    private static void learn(TestWorld world, String path, int ranks) {
        world.send(new LearnSkillPacket(TestWorld.skill(path)));
        for (int rank = 1; rank < ranks; rank++) world.send(new UpgradeSkillPacket(TestWorld.skill(path)));
        assertEquals(ranks, world.data().rank(TestWorld.skill(path)));
    }

    @Test
    void resetIsRefusedWhenThePoolCannotPayItsCost() {
        try (TestWorld world = TestWorld.open()) {
            world.run("/astral skills givepoints @s 1");
            // One point can't pay the reset cost, so nothing changes.
            assertEquals("reset_cost_unavailable", world.result(new ResetSkillsPacket(true)));
            assertEquals(1, world.data().skillPoints());
        }
    }

    @Test
    void aBuildIsRefusedForABadSlotAnEmptySlotARankAboveTheServerMaximumUnmetRequirementsOrTooFewPoints() {
        try (TestWorld world = TestWorld.open()) {
            // Slot 3 is out of range. The result reaches the client state only after a tick, and
            // it is read there as a full message key.
            assertEquals(SkillManager.ActionResult.FAILURE, SkillManager.saveBuild(world.player(), 3));
            world.run("tick");
            assertEquals("message.astral_skill_tree.invalid_build_slot", ClientSkillState.lastResultKey());
            assertEquals("empty_build_slot", world.result(new ManageBuildPacket(1, true)));

            world.run("/astral skills givepoints @s 6");
            // Three ranks of heavy_blow take 3 of the 6 points.
            learn(world, "heavy_blow", 3);
            assertEquals("build_saved", world.result(new ManageBuildPacket(0, false)));
            ModConfig.MAX_SKILL_RANK.set(2);
            try {
                // With the server maximum at 2, the rank 3 saved in slot 0 makes that build
                // invalid.
                assertEquals("build_invalid", world.result(new ManageBuildPacket(0, true)));
            } finally {
                ModConfig.MAX_SKILL_RANK.set(ModConfig.MAX_SKILL_RANK.getDefault());
            }

            world.run("/xp add @s 3 levels");
            // executioner's 2 points leave 1 in the pool, and slot 1 then saves the build while
            // the player is at level 3.
            learn(world, "executioner", 1);
            world.send(new ManageBuildPacket(1, false));
            // Dropping the levels leaves slot 1's requirements unmet.
            world.run("/xp add @s -3 levels");
            assertEquals("build_requirements_changed", world.result(new ManageBuildPacket(1, true)), "executioner needs level 3");

            // The reset returns the 5 spent points and takes its cost of 5 (1 + 5 − 5 = 1), and it
            // clears the skills.
            world.send(new ResetSkillsPacket(true));
            assertEquals(1, world.data().skillPoints(), "6 points less the reset cost of 5");
            // Slot 0 needs 3 points for heavy_blow's three ranks. With only 1 point the load is
            // refused, leaving the ranks and the pool untouched.
            assertEquals("build_too_expensive", world.result(new ManageBuildPacket(0, true)));
            assertTrue(world.data().ranks().isEmpty());
            assertEquals(1, world.data().skillPoints());
        }
    }

    @Test
    void loadingABuildDropsAbilitiesNoLongerLearnedFromTheLoadout() {
        try (TestWorld world = TestWorld.open()) {
            world.run("/astral skills givepoints @s 10", "/xp add @s 6 levels");
            learn(world, "heavy_blow", 1);
            // Slot 2 is saved before shockwave is learned.
            world.send(new ManageBuildPacket(2, false));
            learn(world, "shockwave", 1);
            PlayerSkillData data = world.data();
            // Learning shockwave puts it into the ability loadout.
            assertTrue(data.abilityLoadout().containsValue(TestWorld.skill("shockwave")));
            assertEquals("build_loaded", world.result(new ManageBuildPacket(2, true)));
            assertFalse(data.abilityLoadout().containsValue(TestWorld.skill("shockwave")));
        }
    }
}
