/*
 * Grants this mod's data-pack advancements from gameplay hooks. learned, abilityActivated and
 * killed check their milestone conditions against the player's PlayerSkillData and call award,
 * which always grants the root advancement first. Each grant completes every remaining criterion
 * of the advancement astral_skill_tree:<path>, so code alone decides when it is earned. An
 * advancement missing from the loaded data is skipped without error.
 */
package com.example.astralskilltree.common.advancement;

import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.skill.SkillBranch;
import com.example.astralskilltree.common.skill.SkillDefinition;
import com.example.astralskilltree.common.skill.SkillNodeType;
import com.example.astralskilltree.common.skill.SkillRegistry;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Thin facade that maps gameplay milestones to the vanilla progress criteria
 * shipped in the data pack.
 */
public final class AstralAdvancements
{

    public static final String ROOT = "root";
    public static final String FIRST_POINT = "first_point";
    public static final String LEGENDARY_SKILL = "legendary_skill";
    public static final String COMPLETE_BRANCH = "complete_branch";
    public static final String BOSS_ABILITY = "boss_ability";
    public static final String FLAWLESS_HUNTER = "flawless_hunter";
    public static final String HYBRID_BUILD = "hybrid_build";
    public static final String ABILITY_MASTERY = "ability_mastery";

    public static void firstPoint(ServerPlayer player)
    {
        award(player, FIRST_POINT);
    }

    public static void learned(ServerPlayer player, PlayerSkillData data, SkillDefinition learned)
    {
        award(player, ROOT);
        // A skill counts as legendary either by its node type or by belonging to the legendary
        // branch.
        if (learned.type() == SkillNodeType.LEGENDARY || learned.branch() == SkillBranch.LEGENDARY)
        {
            award(player, LEGENDARY_SKILL);
        }
        // The learned skill's branch is complete when each registered skill in it is held or
        // blocked by a held conflicting skill, so mutually exclusive picks do not prevent
        // completion.
        boolean branchComplete = SkillRegistry.all().stream()
                .filter(d -> d.branch() == learned.branch())
                .allMatch(d -> data.hasSkill(d.id())
                        || d.requirements().conflictingSkills().stream().anyMatch(data::hasSkill));
        if (branchComplete)
        {
            award(player, COMPLETE_BRANCH);
        }
        EnumSet<SkillBranch> branches = EnumSet.noneOf(SkillBranch.class);
        boolean hybridNode = false;
        // Collects the branches of every ranked skill and ignores ids no longer in the registry.
        // For example, ranks in four different branches with one HYBRID node among them earn the
        // hybrid build.
        for (Identifier id : data.ranks().keySet())
        {
            SkillDefinition definition = SkillRegistry.get(id);
            if (definition != null)
            {
                branches.add(definition.branch());
                hybridNode |= definition.type() == SkillNodeType.HYBRID;
            }
        }
        if (branches.size() >= 4 && hybridNode)
        {
            award(player, HYBRID_BUILD);
        }
    }

    public static void abilityActivated(ServerPlayer player, PlayerSkillData data)
    {
        award(player, ROOT);
        // All six families must have been activated at some point; any extra family names in the
        // set do not matter.
        if (data.activatedAbilityFamilies().containsAll(Set.of("projectile", "mobility", "area", "summoning", "transformation", "utility")))
        {
            award(player, ABILITY_MASTERY);
        }
    }

    public static void killed(ServerPlayer player, PlayerSkillData data, LivingEntity killed, boolean boss)
    {
        long now = player.level().getGameTime();
        // Long.MIN_VALUE means no ability was ever activated. It is tested first because now minus
        // Long.MIN_VALUE overflows to a negative value that would pass the 120-tick limit.
        // Example: an activation at tick 1000 and a boss kill at 1100 give 100, which qualifies.
        if (boss && data.lastAbilityActivationTick() != Long.MIN_VALUE && now - data.lastAbilityActivationTick() <= 120L)
        {
            award(player, BOSS_ABILITY);
        }
        // Targets with at least 50 max health count when the player was never damaged or last took
        // damage 600 or more ticks ago, for example damage at tick 2000 and a kill at 2600.
        if (killed.getMaxHealth() >= 50.0F && (data.lastDamageTick() == Long.MIN_VALUE || now - data.lastDamageTick() >= 600L))
        {
            award(player, FLAWLESS_HUNTER);
        }
    }

    public static void award(ServerPlayer player, String path)
    {
        awardSingle(player, ROOT);
        if (!ROOT.equals(path))
        {
            awardSingle(player, path);
        }
    }

    /**
     * The advancement is looked up on every call, so reloaded data is picked up. An already
     * finished advancement has no remaining criteria, so nothing happens.
     */
    private static void awardSingle(ServerPlayer player, String path)
    {
        AdvancementHolder holder = player.level().getServer().getAdvancements()
                .get(Identifier.fromNamespaceAndPath("astral_skill_tree", path));
        if (holder == null)
        {
            return;
        }
        AdvancementProgress progress = player.getAdvancements().getOrStartProgress(holder);
        for (String criterion : progress.getRemainingCriteria())
        {
            player.getAdvancements().award(holder, criterion);
        }
    }

    private AstralAdvancements()
    {
    }
}
