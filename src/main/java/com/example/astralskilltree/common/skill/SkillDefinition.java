/*
 * Describes one skill node: its placement, cost, rank, prerequisites, requirements and activation
 * effect. The constructor copies the lists and checks cost and rank. hasPrerequisites tests the
 * unlock conditions through a minimal player view, and the key methods derive translation keys
 * from the id.
 */
package com.example.astralskilltree.common.skill;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

public record SkillDefinition(
    Identifier id,
    SkillBranch branch,
    SkillNodeType type,
    double x,
    double y,
    int cost,
    int maxRank,
    int level,
    List<Identifier> prerequisites,
    List<Identifier> alternativePrerequisites,
    SkillRequirements requirements,
    Identifier icon,
    SkillEffect effect,
    Identifier activationSound,
    String visualEffect,
    boolean major
) {
    /**
     * Copies keep later changes to the caller's lists out of the record. Cost and maxRank must be
     * at least 1, and level is not checked here.
     */
    public SkillDefinition {
        prerequisites = List.copyOf(prerequisites);
        alternativePrerequisites = List.copyOf(alternativePrerequisites);
        if (cost < 1 || maxRank < 1) throw new IllegalArgumentException("Invalid skill cost/rank: " + id);
    }

    public boolean hasPrerequisites(PlayerSkillDataView data) {
        // Every listed prerequisite is needed, plus at least one alternative when any are listed.
        // With no alternatives, only the first list counts.
        return prerequisites.stream().allMatch(data::hasSkill)
            && (alternativePrerequisites.isEmpty() || alternativePrerequisites.stream().anyMatch(data::hasSkill));
    }

    public String translationBase() {
        // For astral_skill_tree:fire/ember this gives skill.astral_skill_tree.fire/ember, and
        // nameKey appends .name.
        return "skill." + id.getNamespace() + "." + id.getPath();
    }

    public String nameKey() {
        return translationBase() + ".name";
    }

    public String descriptionKey() {
        return translationBase() + ".description";
    }

    @FunctionalInterface
    public interface PlayerSkillDataView {
        boolean hasSkill(Identifier skillId);
    }

    public record SkillEffect(String type, Map<String, Double> values, int cooldownTicks) {
        public SkillEffect {
            values = Map.copyOf(values);
            // A negative cooldown such as -20 becomes 0.
            cooldownTicks = Math.max(0, cooldownTicks);
        }

        public double value(String key, double fallback) {
            // Returns the fallback for any key the JSON did not define.
            return values.getOrDefault(key, fallback);
        }
    }
}
