/*
 * Describes the world conditions a skill asks of a player and checks them against the live player
 * and their stored skill data. failureKey returns the translation key of the first unmet
 * condition, tested in the order level, advancement, dimensions, bosses, conflicts, or null when
 * all hold; meetsWorldRequirements is that null test.
 */
package com.example.astralskilltree.common.skill;

import com.example.astralskilltree.common.config.ModConfig;
import com.example.astralskilltree.common.player.PlayerSkillData;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public record SkillRequirements(
    int minPlayerLevel,
    Identifier advancement,
    Set<ResourceKey<Level>> visitedDimensions,
    Set<String> defeatedBosses,
    List<Identifier> conflictingSkills
) {
    /**
     * Asks for nothing: level 0, no advancement and empty collections, so every check passes.
     */
    public static final SkillRequirements NONE = new SkillRequirements(
        0,
        null,
        Set.of(),
        Set.of(),
        List.of()
    );

    /**
     * Sets are wrapped in read-only views and the list is copied; a null set or list, or a null
     * inside the list, throws here.
     */
    public SkillRequirements {
        visitedDimensions = Collections.unmodifiableSet(visitedDimensions);
        defeatedBosses = Collections.unmodifiableSet(defeatedBosses);
        conflictingSkills = List.copyOf(conflictingSkills);
    }

    public boolean meetsWorldRequirements(ServerPlayer player, PlayerSkillData data) {
        return failureKey(player, data) == null;
    }

    public String failureKey(ServerPlayer player, PlayerSkillData data) {
        if (player.experienceLevel < minPlayerLevel) {
            return "message.astral_skill_tree.min_level_required";
        }
        // The advancement check is skipped while the config option is off, and an advancement id
        // the server does not know counts as unmet.
        if (advancement != null && ModConfig.REQUIRE_ADVANCEMENTS.get()) {
            AdvancementHolder holder = player.level().getServer().getAdvancements().get(advancement);
            if (holder == null || !player.getAdvancements().getOrStartProgress(holder).isDone()) {
                return "message.astral_skill_tree.advancement_required";
            }
        }
        // Every listed dimension and boss must be present in the player data; extra entries there
        // do not matter.
        if (!data.visitedDimensions().containsAll(visitedDimensions)) {
            return "message.astral_skill_tree.dimension_required";
        }
        if (!data.defeatedBosses().containsAll(defeatedBosses)) {
            return "message.astral_skill_tree.boss_required";
        }
        // Holding any one conflicting skill is enough to fail.
        if (conflictingSkills.stream().anyMatch(data::hasSkill)) {
            return "message.astral_skill_tree.conflicting_skill";
        }
        return null;
    }
}
