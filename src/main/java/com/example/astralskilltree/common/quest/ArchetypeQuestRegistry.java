/*
 * Keeps a fixed list of 21 quests, three for each of the seven archetypes. forArchetype keeps list
 * order, and current takes the first id the player has not completed, so the list order is the
 * order of play. Completion is tracked by id, so each id must be unique.
 */
package com.example.astralskilltree.common.quest;

import com.example.astralskilltree.common.player.Archetype;
import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.quest.ArchetypeQuestDefinition.Metric;

import java.util.List;

/** The quests of each archetype, in the order they are completed. */
public final class ArchetypeQuestRegistry {
    /**
     * Targets for milli metrics are in thousandths: guardian_1's 20,000 is 20.0 damage mitigated,
     * and scout_1's 1,000,000 is a distance of 1000.0. Rewards rise 1, 2 and 3 within each
     * archetype.
     */
    public static final List<ArchetypeQuestDefinition> ALL = List.of(
        quest("hybrid_1", Archetype.HYBRID, Metric.BLOCKS_MINED, 100L, 1),
        quest("hybrid_2", Archetype.HYBRID, Metric.DISTANCE, 2_000_000L, 2),
        quest("hybrid_3", Archetype.HYBRID, Metric.POTIONS_BREWED, 10L, 3),
        quest("guardian_1", Archetype.GUARDIAN, Metric.DAMAGE_MITIGATED, 20_000L, 1),
        quest("guardian_2", Archetype.GUARDIAN, Metric.DAMAGE_MITIGATED, 100_000L, 2),
        quest("guardian_3", Archetype.GUARDIAN, Metric.DAMAGE_MITIGATED, 500_000L, 3),
        quest("scout_1", Archetype.SCOUT, Metric.DISTANCE, 1_000_000L, 1),
        quest("scout_2", Archetype.SCOUT, Metric.MOBILITY_CASTS, 25L, 2),
        quest("scout_3", Archetype.SCOUT, Metric.DISTANCE, 10_000_000L, 3),
        quest("alchemist_1", Archetype.ALCHEMIST, Metric.POTIONS_BREWED, 5L, 1),
        quest("alchemist_2", Archetype.ALCHEMIST, Metric.POTIONS_CONSUMED, 10L, 2),
        quest("alchemist_3", Archetype.ALCHEMIST, Metric.POTIONS_BREWED, 50L, 3),
        quest("mage_1", Archetype.MAGE, Metric.MAGIC_CASTS, 10L, 1),
        quest("mage_2", Archetype.MAGE, Metric.MAGIC_CASTS, 50L, 2),
        quest("mage_3", Archetype.MAGE, Metric.MAGIC_CASTS, 200L, 3),
        quest("summoner_1", Archetype.SUMMONER, Metric.SUMMONING_CASTS, 5L, 1),
        quest("summoner_2", Archetype.SUMMONER, Metric.SUMMON_KILLS, 10L, 2),
        quest("summoner_3", Archetype.SUMMONER, Metric.SUMMON_KILLS, 50L, 3),
        quest("engineer_1", Archetype.ENGINEER, Metric.TECHNOLOGY_CASTS, 10L, 1),
        quest("engineer_2", Archetype.ENGINEER, Metric.BLOCKS_MINED, 500L, 2),
        quest("engineer_3", Archetype.ENGINEER, Metric.TECHNOLOGY_CASTS, 100L, 3)
    );

    public static List<ArchetypeQuestDefinition> forArchetype(Archetype archetype) {
        // Filters the whole list on each call; an archetype with no entries gives an empty list.
        return ALL.stream().filter(quest -> quest.archetype() == archetype).toList();
    }

    /** The first quest of the player's archetype not yet completed, or null. */
    public static ArchetypeQuestDefinition current(PlayerSkillData data) {
        // Skips every completed id wherever it sits. If guardian_2 is done but guardian_1 is not,
        // guardian_1 is returned. Once all three are done the result is null, so callers must
        // handle that.
        return forArchetype(data.archetype()).stream()
            .filter(quest -> !data.completedQuests().contains(quest.id()))
            .findFirst()
            .orElse(null);
    }

    private static ArchetypeQuestDefinition quest(String id, Archetype archetype, Metric metric, long target, int reward) {
        return new ArchetypeQuestDefinition(id, archetype, metric, target, reward);
    }

    private ArchetypeQuestRegistry() {
    }
}
