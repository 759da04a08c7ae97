// Stand-in for Minecraft's net.minecraft.advancements.AdvancementProgress, written for Astral Skill Tree.
package net.minecraft.advancements;

import java.util.Set;

/** A player's progress on one advancement: done once every criterion is. */
public final class AdvancementProgress {
    private final Set<String> criteria;
    private final Set<String> completed;

    public AdvancementProgress(Set<String> criteria, Set<String> completed) {
        this.criteria = criteria;
        this.completed = completed;
    }

    public boolean isDone() {
        return !criteria.isEmpty() && completed.containsAll(criteria);
    }

    public Iterable<String> getRemainingCriteria() {
        return criteria.stream().filter(criterion -> !completed.contains(criterion)).toList();
    }

}
