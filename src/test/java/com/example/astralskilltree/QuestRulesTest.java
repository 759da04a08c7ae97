/*
 * Checks archetype quests in two ways. A single refresh completes every quest whose target is met
 * and pays out its points. tickSecond samples the player's position on each call and adds the
 * distance walked, in thousandths of a block, to the distance_milli statistic.
 */
package com.example.astralskilltree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.quest.ArchetypeQuestManager;
import com.example.astralskilltree.common.quest.ArchetypeQuestRegistry;

import java.util.Set;

import org.junit.jupiter.api.Test;

/** ArchetypeQuestManager: completing quests, their rewards, and the distance it tracks. */
class QuestRulesTest {
    @Test
    void everyQuestWhoseTargetIsMetCompletesInOneRefreshUntilNoneIsLeft() {
        try (TestWorld world = TestWorld.open()) {
            world.run("/astral skills archetype mage");
            PlayerSkillData data = world.data();
            // 200 casts meet the targets of all three mage quests at once.
            data.addStatistic("magic_casts", 200);
            assertTrue(ArchetypeQuestManager.refresh(world.player(), data));
            assertEquals(Set.of("mage_1", "mage_2", "mage_3"), data.completedQuests());
            assertEquals(1 + 2 + 3, data.skillPoints());
            assertNull(ArchetypeQuestRegistry.current(data));
            // With no quest left, refresh reports no change and pays nothing more.
            assertFalse(ArchetypeQuestManager.refresh(world.player(), data));
            assertEquals(6, data.skillPoints());
        }
    }

    @Test
    void distanceCountsStepsWithinADimensionButNotJumpsOverSixtyFourBlocksOrDimensionChanges() {
        try (TestWorld world = TestWorld.open()) {
            PlayerSkillData data = world.data();
            Runnable second = () -> ArchetypeQuestManager.tickSecond(world.player(), data);
            // The first tick records the position that the next step is measured from.
            second.run();
            world.run("/tp ~10 ~ ~");
            second.run();
            assertEquals(10_000, data.statistic("distance_milli"));
            // A jump of more than 64 blocks adds nothing.
            world.run("/tp ~65 ~ ~");
            second.run();
            assertEquals(10_000, data.statistic("distance_milli"));
            world.run("portal minecraft:the_nether", "/tp ~20 ~ ~");
            second.run();
            assertEquals(10_000, data.statistic("distance_milli"), "the step began in the overworld");
            // Back within one dimension, a 5-block step adds 5,000.
            world.run("/tp ~ ~ ~5");
            second.run();
            assertEquals(15_000, data.statistic("distance_milli"));
        }
    }
}
