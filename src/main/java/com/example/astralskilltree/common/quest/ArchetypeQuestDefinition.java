/*
 * Describes one archetype quest by its id, its archetype, the statistic it counts, a target and a
 * point reward. Translation keys are built from the id. Metric reads its statistic from
 * PlayerSkillData and formats it, and statistics kept in thousandths are shown with one decimal.
 */
package com.example.astralskilltree.common.quest;

import com.example.astralskilltree.common.player.Archetype;
import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.progress.AstralStatistics;

public record ArchetypeQuestDefinition(String id, Archetype archetype, Metric metric, long target, int rewardPoints) {
    /**
     * For id scout_1 this gives quest.astral_skill_tree.scout_1.name.
     */
    public String nameKey() {
        return "quest.astral_skill_tree." + id + ".name";
    }

    public String descriptionKey() {
        return "quest.astral_skill_tree." + id + ".description";
    }

    /** The statistic a quest counts; statistics kept in thousandths are shown as decimals. */
    public enum Metric {
        BLOCKS_MINED("blocks_mined", false),
        /**
         * Kept in thousandths, so a stored 2,000,000 is shown as 2000.0.
         */
        DISTANCE("distance_milli", true),
        POTIONS_BREWED("potions_brewed", false),
        POTIONS_CONSUMED("potions_consumed", false),
        DAMAGE_MITIGATED("damage_mitigated_milli", true),
        MOBILITY_CASTS("mobility_casts", false),
        MAGIC_CASTS("magic_casts", false),
        SUMMONING_CASTS("summoning_casts", false),
        SUMMON_KILLS("summon_kills", false),
        TECHNOLOGY_CASTS("technology_casts", false);

        private final String statistic;
        private final boolean milli;

        Metric(String statistic, boolean milli) {
            this.statistic = statistic;
            this.milli = milli;
        }

        public long value(PlayerSkillData data) {
            return data.statistic(statistic);
        }

        /**
         * Milli values go through AstralStatistics.decimal; a value of 20,000 prints as 20.0, and
         * other values print as whole numbers.
         */
        public String format(long value) {
            return milli ? AstralStatistics.decimal(value) : Long.toString(value);
        }
    }
}
