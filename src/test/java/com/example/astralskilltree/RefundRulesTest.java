/*
 * Checks refunds made through the refund packet. Refunding a skill also removes every skill that
 * depends on it, directly or through other skills and across branches, unless another alternative
 * prerequisite that is still held stands in. A whole branch can be refunded at once. Refunds
 * return the discounted price paid for each rank, and the archetype unlocks once no skill is left.
 */
package com.example.astralskilltree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.astralskilltree.common.player.Archetype;
import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.skill.SkillBranch;
import com.example.astralskilltree.common.skill.SkillManager;
import com.example.astralskilltree.common.skill.SkillRegistry;
import com.example.astralskilltree.network.RefundSkillsPacket;

import org.junit.jupiter.api.Test;

/** SkillManager.refund: what goes with a refunded skill or branch, and what comes back. */
class RefundRulesTest {
    /**
     * Passing wholeBranch as true refunds the whole branch of the named skill, as the branch check
     * below shows.
     */
    private static String refund(TestWorld world, String path, boolean wholeBranch) {
        return world.result(new RefundSkillsPacket(TestWorld.skill(path), wholeBranch));
    }

    private static boolean has(TestWorld world, String path) {
        return world.data().hasSkill(TestWorld.skill(path));
    }

    @Test
    void refundTakesDependentsTransitivelyAndReturnsTheirDiscountedCostTimesRank() {
        try (TestWorld world = TestWorld.open()) {
            // The 8 points are exactly what the learns below spend, which leaves the pool at 0.
            world.run("/astral skills archetype guardian", "/astral skills givepoints @s 8", "/xp add @s 9 levels");
            for (String path : new String[] {"heavy_blow", "executioner", "shockwave", "blood_momentum", "windstep"}) {
                // Calling SkillManager.learn directly skips the packet; false learns a new skill.
                assertEquals(SkillManager.ActionResult.SUCCESS, SkillManager.learn(world.player(), TestWorld.skill(path), false));
            }
            // Passing true adds a rank to executioner at its discounted price of 1 again, which
            // the spent total of 8 confirms.
            SkillManager.learn(world.player(), TestWorld.skill("executioner"), true);
            PlayerSkillData data = world.data();
            // Guardian prices: heavy_blow 1, executioner 1 a rank, shockwave 2, blood_momentum 2; windstep (speed) 1.
            assertEquals(8, data.spentPoints());
            assertEquals(0, data.skillPoints());

            assertEquals("skill_refunded", refund(world, "heavy_blow", false));
            assertFalse(has(world, "heavy_blow") || has(world, "executioner") || has(world, "shockwave") || has(world, "blood_momentum"),
                    "blood_momentum needs shockwave, which needs heavy_blow");
            assertTrue(has(world, "windstep"));
            // 1 + 1 × 2 + 2 + 2 = 7 comes back, and only windstep's 1 stays spent.
            assertEquals(1 + 1 * 2 + 2 + 2, data.skillPoints());
            assertEquals(1, data.spentPoints());
            // Since windstep is still held, the archetype stays locked.
            assertTrue(data.archetypeLocked());

            // A second refund of the same skill is refused and returns nothing.
            assertEquals("not_learned", refund(world, "heavy_blow", false));
            assertEquals(7, data.skillPoints());

            assertEquals("skill_refunded", refund(world, "windstep", false));
            assertFalse(data.archetypeLocked(), "nothing is left, so the archetype may change again");
            world.run("/astral skills archetype mage");
            assertEquals(Archetype.MAGE, data.archetype());
        }
    }

    @Test
    void anAlternativePrerequisiteKeepsItsDependentAndRefundsReachDependentsInOtherBranches() {
        try (TestWorld world = TestWorld.open()) {
            // unlockall places all 180 skills without charging for them.
            world.run("/astral skills unlockall @s");
            PlayerSkillData data = world.data();
            assertEquals(180, data.ranks().size());

            // The result keys of these refunds are not checked; only which skills remain.
            refund(world, "strength_node_11", false);
            assertFalse(has(world, "strength_node_11"));
            assertTrue(has(world, "strength_node_13"), "strength_node_12 still stands in for strength_node_11");
            refund(world, "strength_node_12", false);
            assertFalse(has(world, "strength_node_13") || has(world, "strength_node_14") || has(world, "strength_node_15"));
            assertTrue(has(world, "strength_node_10"));
            // strength_node_10 (a hybrid node) needs legendary_node_8, which needs legendary_node_7, which needs legendary_node_6.
            refund(world, "legendary_node_6", false);
            assertFalse(has(world, "legendary_node_8") || has(world, "strength_node_10"));

            assertEquals("branch_refunded", refund(world, "windstep", true));
            // Every speed skill is gone after the branch refund, wherever it sits in the tree.
            assertTrue(data.ranks().keySet().stream().noneMatch(id -> SkillRegistry.get(id).branch() == SkillBranch.SPEED));
            // survival_node_10 (a hybrid node) needs speed_node_8; survival_node_11..15 hang on it.
            assertFalse(has(world, "survival_node_10") || has(world, "survival_node_15"));
            // Skills outside the removed chains stay, in survival, mining and elsewhere.
            assertTrue(has(world, "survival_node_9") && has(world, "mining_node_10") && has(world, "nomad"));
            assertEquals(0, data.skillPoints(), "unlocked skills cost nothing, so a refund returns nothing");
        }
    }
}
