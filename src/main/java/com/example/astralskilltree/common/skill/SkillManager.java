/*
 * Handles every server-side change to a player's skill tree: learning and upgrading, refunding,
 * saved builds, administrative unlocks, resets and activating abilities. Each public action reads
 * the player's PlayerSkillData through PlayerSkillProvider, checks SkillRegistry definitions and
 * ModConfig limits, and changes the data. It then re-derives attribute modifiers and, where it
 * changes abilities, reconciles the ability loadout. It finishes by syncing the data to the client
 * and sending a result packet keyed by a translation string. Activation dispatches on the skill's
 * effect type to world effects, particles and summons. PlayerSkillData is the only state shared
 * between calls.
 */
package com.example.astralskilltree.common.skill;

import com.example.astralskilltree.common.ability.AbilityScaling;
import com.example.astralskilltree.common.ability.TransformationEffects;
import com.example.astralskilltree.common.advancement.AstralAdvancements;
import com.example.astralskilltree.common.config.ModConfig;
import com.example.astralskilltree.common.player.Archetype;
import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.player.PlayerSkillProvider;
import com.example.astralskilltree.common.quest.ArchetypeQuestManager;
import com.example.astralskilltree.network.AbilityFeedbackPacket;
import com.example.astralskilltree.network.NetworkHandler;
import com.example.astralskilltree.network.SkillActionResultPacket;
import com.example.astralskilltree.network.SyncSkillCatalogPacket;
import com.example.astralskilltree.network.SyncSkillDataPacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.golem.SnowGolem;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Has only static members and a private constructor, so it is used purely as a namespace of server
 * actions.
 */
public final class SkillManager {
    /**
     * Fixed modifier ids let reapplyAttributeModifiers remove the previous skill modifier by id
     * before adding the new total, so repeated calls replace rather than stack.
     */
    private static final Identifier HEALTH_MODIFIER = id("skill_max_health");
    private static final Identifier DAMAGE_MODIFIER = id("skill_attack_damage");
    private static final Identifier SPEED_MODIFIER = id("skill_movement_speed");
    private static final Identifier ATTACK_SPEED_MODIFIER = id("skill_attack_speed");

    /**
     * The checks run from cheapest to most specific, and each failure sends its own message key.
     * Points are spent only after every requirement passes, and no later step can fail. With
     * upgrade set, a skill at rank 0 is refused, so upgrades never act as a first learn.
     */
    public static ActionResult learn(ServerPlayer player, Identifier skillId, boolean upgrade) {
        if (!player.isAlive() || player.isSpectator())
            return fail(player, "message.astral_skill_tree.player_unavailable");

        SkillDefinition skill = SkillRegistry.get(skillId);
        if (skill == null) return fail(player, "message.astral_skill_tree.unknown_skill");

        PlayerSkillData data = PlayerSkillProvider.get(player).orElse(null);
        if (data == null) return fail(player, "message.astral_skill_tree.data_unavailable");

        // The branch limit is skipped when the config allows all branches or the archetype is
        // HYBRID; otherwise the archetype must prefer the skill's branch.
        if (!ModConfig.ALLOW_ALL_BRANCHES.get()
                && data.archetype() != Archetype.HYBRID
                && !data.archetype().prefers(skill.branch())) {
            return fail(player, "message.astral_skill_tree.branch_restricted");
        }

        // A rank of 0 means not learned; the rest of the method uses it to tell a first learn from
        // an upgrade.
        int currentRank = data.rank(skillId);

        if (upgrade && currentRank == 0)
            return fail(player, "message.astral_skill_tree.learn_first");

        // The effective cap is the lower of the skill's own maximum and the server config; for
        // example a skill with maxRank 5 under a config cap of 3 stops at 3.
        int serverMaximumRank = Math.min(skill.maxRank(), ModConfig.MAX_SKILL_RANK.get());
        if (currentRank >= serverMaximumRank)
            return fail(player, "message.astral_skill_tree.max_rank");

        // Prerequisites are tested against the player's current learned skills through the
        // hasSkill method reference.
        if (!skill.hasPrerequisites(data::hasSkill))
            return fail(player, "message.astral_skill_tree.missing_prerequisite");

        // A non-null key from the requirements is the translation key of the first unmet
        // requirement and is sent unchanged to the client.
        String requirementFailure = skill.requirements().failureKey(player, data);
        if (requirementFailure != null) return fail(player, requirementFailure);

        // The cost includes the preferred-branch discount from effectiveCost; a false return from
        // spendPoints leaves the data untouched and fails.
        int cost = effectiveCost(skill, data);
        if (!data.spendPoints(cost))
            return fail(player, "message.astral_skill_tree.not_enough_points");

        // Learning any skill locks the archetype, so the branch preference used for costs and
        // restrictions cannot change afterwards.
        data.lockArchetype();
        data.setRank(skillId, currentRank + 1);

        // Recording, advancement triggers and ability-slot assignment happen only on the first
        // rank, so upgrades do not repeat them.
        if (currentRank == 0) data.recordLearned(skillId);

        if (currentRank == 0)
            AstralAdvancements.learned(player, data, skill);

        if (currentRank == 0 && isActivatable(skill)) data.ensureAbilityAssigned(skillId);

        // Attribute bonuses scale with rank, so they are rebuilt before the client is synced.
        reapplyAttributeModifiers(player);
        synchronize(player);
        playFeedback(player, skill, true);
        return success(player, currentRank == 0
                ? "message.astral_skill_tree.learned"
                : "message.astral_skill_tree.upgraded");
    }

    /**
     * Either one skill or every learned skill in its branch is removed, together with every
     * learned skill whose prerequisites would no longer be met. Points are returned at each
     * removed skill's current effective cost times its rank.
     */
    public static ActionResult refund(ServerPlayer player, Identifier skillId, boolean wholeBranch) {
        if (!player.isAlive() || player.isSpectator())
            return fail(player, "message.astral_skill_tree.player_unavailable");

        PlayerSkillData data = PlayerSkillProvider.get(player).orElse(null);
        SkillDefinition selected = SkillRegistry.get(skillId);
        if (data == null) return fail(player, "message.astral_skill_tree.data_unavailable");

        // The data check comes first so a missing capability reports data_unavailable; unknown and
        // unlearned skills share one message.
        if (selected == null || !data.hasSkill(skillId)) return fail(player, "message.astral_skill_tree.not_learned");


        Set<Identifier> removed = new HashSet<>();
        // In whole-branch mode, only skills the player has learned in the selected skill's branch
        // are collected.
        if (wholeBranch) SkillRegistry.all().stream().filter(candidate -> candidate.branch() == selected.branch()).map(SkillDefinition::id).filter(data::hasSkill).forEach(removed::add);
        else removed.add(skillId);

        boolean changed;
        // Repeats until a pass adds nothing, so chains of dependants are caught. For example,
        // refunding A where B needs A and C needs B adds B in one pass and C in the same or the
        // next.
        do {
            changed = false;
            // A learned skill is removed when its prerequisites cannot be met by learned skills
            // outside the removal set.
            for (SkillDefinition candidate : SkillRegistry.all())
                if (data.hasSkill(candidate.id()) && !removed.contains(candidate.id())
                        && !candidate.hasPrerequisites(prerequisite -> data.hasSkill(prerequisite) && !removed.contains(prerequisite)))
                    changed |= removed.add(candidate.id());
        } while (changed);
        // Example: removing a rank-2 skill with effective cost 3 and a rank-1 skill with effective
        // cost 2 refunds 3*2 + 2*1 = 8 points.
        int refund = 0;
        for (Identifier removedId : removed) {
            SkillDefinition removedSkill = SkillRegistry.get(removedId);
            if (removedSkill != null) refund += effectiveCost(removedSkill, data) * data.rank(removedId);
        }
        // The refund is capped at the points recorded as spent, so a refund never yields more than
        // the player has put in.
        refund = Math.min(refund, data.spentPoints());
        data.removeSkillsAndRefund(removed, refund);
        // Removed abilities must leave the loadout, and remaining ones may need slots.
        reconcileAbilityLoadout(data);
        reapplyAttributeModifiers(player);
        synchronize(player);

        return success(player, wholeBranch
                ? "message.astral_skill_tree.branch_refunded"
                : "message.astral_skill_tree.skill_refunded");
    }

    /**
     * Stores the current build in the given slot; this action has no alive or spectator check. An
     * invalid slot number is reported through saveBuild's false return.
     */
    public static ActionResult saveBuild(ServerPlayer player, int slot) {
        PlayerSkillData data = PlayerSkillProvider.get(player).orElse(null);
        if (data == null) return fail(player, "message.astral_skill_tree.data_unavailable");

        if (!data.saveBuild(slot)) return fail(player, "message.astral_skill_tree.invalid_build_slot");

        synchronize(player);
        return success(player, "message.astral_skill_tree.build_saved");
    }


    /**
     * Replaces the whole tree with a saved build after validating it in two passes. The first pass
     * checks each entry alone: known skill, rank in range and branch allowed. The second checks
     * requirements against the build itself rather than the current tree. The player's points then
     * decide whether the build can be afforded.
     */
    public static ActionResult loadBuild(ServerPlayer player, int slot) {
        if (!player.isAlive() || player.isSpectator()) return fail(player, "message.astral_skill_tree.player_unavailable");

        PlayerSkillData data = PlayerSkillProvider.get(player).orElse(null);
        if (data == null) return fail(player, "message.astral_skill_tree.data_unavailable");

        Map<Identifier, Integer> build = data.savedBuild(slot);
        if (build.isEmpty()) return fail(player, "message.astral_skill_tree.empty_build_slot");

        Map<Identifier, Integer> validated = new HashMap<>();
        // Summed as a long so many high-cost, high-rank entries cannot overflow an int before the
        // range check below.
        long spent = 0L;
        for (var entry : build.entrySet()) {
            SkillDefinition skill = SkillRegistry.get(entry.getKey());
            // A rank below 1 or above the capped maximum, or a skill no longer registered, rejects
            // the whole build rather than trimming it.
            if (skill == null || entry.getValue() < 1 || entry.getValue() > Math.min(skill.maxRank(), ModConfig.MAX_SKILL_RANK.get()))
                return fail(player, "message.astral_skill_tree.build_invalid");
            if (!ModConfig.ALLOW_ALL_BRANCHES.get()
                    && data.archetype() != Archetype.HYBRID
                    && !data.archetype().prefers(skill.branch()))
                return fail(player, "message.astral_skill_tree.branch_restricted");
            validated.put(entry.getKey(), entry.getValue());
            spent += (long) effectiveCost(skill, data) * entry.getValue();
        }
        // Requirements are checked only after every entry is known, so a prerequisite elsewhere in
        // the build counts even if the player has not learned it now.
        for (Identifier id : validated.keySet()) {
            SkillDefinition skill = SkillRegistry.get(id);
            SkillRequirements requirements = skill.requirements();
            // When advancements are required, an advancement that does not exist on the server
            // counts as missing, just like an unfinished one.
            boolean advancementMissing = requirements.advancement() != null
                    && ModConfig.REQUIRE_ADVANCEMENTS.get()
                    && (player.level().getServer().getAdvancements().get(requirements.advancement()) == null
                    || !player.getAdvancements().getOrStartProgress(player.level().getServer().getAdvancements().get(requirements.advancement())).isDone());
            // Any single failing condition for any skill rejects the build with one shared
            // message; a conflict only counts when the conflicting skill has a positive rank in
            // the build.
            if (!skill.hasPrerequisites(dependency -> validated.getOrDefault(dependency, 0) > 0)
                    || player.experienceLevel < requirements.minPlayerLevel()
                    || advancementMissing
                    || !data.visitedDimensions().containsAll(requirements.visitedDimensions())
                    || !data.defeatedBosses().containsAll(requirements.defeatedBosses())
                    || requirements.conflictingSkills().stream().anyMatch(conflict -> validated.getOrDefault(conflict, 0) > 0))
                return fail(player, "message.astral_skill_tree.build_requirements_changed");
        }
        // A total beyond int range is rejected before the cast; otherwise applySkillBuild decides
        // whether the points suffice.
        if (spent > Integer.MAX_VALUE || !data.applySkillBuild(validated, (int) spent))
            return fail(player, "message.astral_skill_tree.build_too_expensive");

        data.lockArchetype();
        reconcileAbilityLoadout(data);
        reapplyAttributeModifiers(player);
        synchronize(player);
        return success(player, "message.astral_skill_tree.build_loaded");
    }

    /**
     * Grants rank 1 without spending points, keeping any higher rank already held. No result
     * packet is sent. UNKNOWN_SKILL is returned only for an unregistered id; in every other case
     * the result is SUCCESS.
     */
    public static ActionResult unlockAdministrative(ServerPlayer player, Identifier skillId) {
        SkillDefinition skill = SkillRegistry.get(skillId);
        if (skill == null) return ActionResult.UNKNOWN_SKILL;
        PlayerSkillProvider.get(player).ifPresent(data -> {
            data.setRank(skillId, Math.max(1, data.rank(skillId)));
            if (isActivatable(skill)) data.ensureAbilityAssigned(skillId);
        });
        reapplyAttributeModifiers(player);
        synchronize(player);
        return ActionResult.SUCCESS;
    }

    /**
     * Sets every registered skill to exactly its capped maximum and returns how many skills were
     * below it. Skills already at or above the cap are set to the cap but not counted.
     */
    public static int unlockAllAdministrative(ServerPlayer player) {
        // A one-element array because the lambda below cannot assign a local int.
        int[] changed = {0};
        PlayerSkillProvider.get(player).ifPresent(data -> {
            for (SkillDefinition skill : SkillRegistry.all()) {
                int maximum = Math.min(skill.maxRank(), ModConfig.MAX_SKILL_RANK.get());
                if (data.rank(skill.id()) < maximum) changed[0]++;
                data.setRank(skill.id(), maximum);
                data.recordLearned(skill.id());
            }
            reconcileAbilityLoadout(data);
        });
        reapplyAttributeModifiers(player);
        synchronize(player);
        return changed[0];
    }

    /**
     * Unlike the other actions, spectators are not refused here.
     */
    public static ActionResult reset(ServerPlayer player) {
        if (!player.isAlive()) return fail(player, "message.astral_skill_tree.player_unavailable");

        PlayerSkillData data = PlayerSkillProvider.get(player).orElse(null);
        if (data == null) return fail(player, "message.astral_skill_tree.data_unavailable");

        int cost = ModConfig.RESET_COST.get();
        // The sum is widened to long so two large int values cannot overflow; the check accepts
        // when the available and spent points together cover the configured cost.
        if (data.skillPoints() + (long) data.spentPoints() < cost)
            return fail(player, "message.astral_skill_tree.reset_cost_unavailable");

        // refundAll receives the reset cost and handles the refund and the charge itself.
        data.refundAll(cost);
        reapplyAttributeModifiers(player);
        synchronize(player);
        return success(player, "message.astral_skill_tree.reset_complete");
    }

    /**
     * The order of checks is fixed: rate limit, learned, activatable, cooldown, mana, then souls.
     * Costs are paid before the effect runs and given back if it reports no effect. Cooldown,
     * statistics and advancement progress are recorded only for an applied effect.
     */
    public static ActionResult activate(ServerPlayer player, Identifier skillId) {
        if (!player.isAlive() || player.isSpectator())
            return fail(player, "message.astral_skill_tree.player_unavailable");

        SkillDefinition skill = SkillRegistry.get(skillId);
        if (skill == null) return fail(player, "message.astral_skill_tree.unknown_skill");

        PlayerSkillData data = PlayerSkillProvider.get(player).orElse(null);
        if (data == null) return fail(player, "message.astral_skill_tree.data_unavailable");
        // A rate-limited request fails silently, with no result packet, so rapid repeats do not
        // flood the client with messages.
        if (!data.allowAbilityRequest(player.level().getGameTime())) return ActionResult.FAILURE;

        if (!data.hasSkill(skillId)) return fail(player, "message.astral_skill_tree.not_learned");
        if (!isActivatable(skill)) return fail(player, "message.astral_skill_tree.not_active");

        long now = player.level().getGameTime();
        if (data.isOnCooldown(skillId, now)) return fail(player, "message.astral_skill_tree.cooldown");

        // When souls are short, the mana already taken is handed back, so a failed activation
        // leaves both pools unchanged.
        int manaCost = manaCost(skill);
        if (manaCost > 0 && !data.spendMana(manaCost))
            return fail(player, "message.astral_skill_tree.not_enough_mana");

        int soulCost = soulCost(skill);
        if (soulCost > 0 && !data.spendSouls(soulCost)) {
            if (manaCost > 0) data.refundMana(manaCost);
            return fail(player, "message.astral_skill_tree.not_enough_souls");
        }

        // The begin and end calls bracket the effect, and the finally block makes sure the end
        // call runs even if an effect throws.
        data.beginAbilityExecution();
        boolean applied;
        try {
            applied = applyActiveEffect(player, data, skill);
            // Transformation forms count as applied even when their effect type did nothing,
            // because the form itself starts below.
            if (!applied && TransformationEffects.isForm(skill)) applied = true;
            int echoRank = data.rank(id("spell_echo"));
            // The echo chance is 0.15 per spell_echo rank, capped at 0.6; rank 2 gives 0.30 and
            // rank 4 or more gives 0.60. Only mana-costing skills can echo. The second application
            // costs nothing more and its result is ignored.
            if (applied && echoRank > 0 && manaCost > 0 && player.getRandom().nextFloat() < Math.min(0.6F, 0.15F * echoRank)) {
                applyActiveEffect(player, data, skill);
                sendTrail(player.level(), player.position().add(0.0, 1.0, 0.0), 34, 0.75F, 0.25F, 1.0F);
            }
        } finally {
            data.endAbilityExecution();
        }
        // Without an applied effect, both costs are returned and no cooldown is set.
        if (!applied && manaCost > 0) data.refundMana(manaCost);
        if (!applied && soulCost > 0) data.addSouls(soulCost);
        if (!applied) return fail(player, "message.astral_skill_tree.no_valid_target");

        if (TransformationEffects.isForm(skill)) TransformationEffects.begin(player, data, skill, now);

        // Mana above the current maximum is cut down by adding the negative difference; for
        // example 130 mana against a maximum of 100 adds -30.
        if (data.mana() > maximumMana(data)) data.addMana(maximumMana(data) - data.mana());
        data.recordAbilityActivation(now);
        // The family string drives the mobility and summoning statistics; summoning casts are also
        // counted for any skill in the SUMMONING branch, whatever its family.
        String family = abilityFamily(skill);
        data.recordAbilityFamily(family);
        if (family.equals("mobility")) data.addStatistic("mobility_casts", 1L);
        if (skill.branch() == SkillBranch.MAGIC) data.addStatistic("magic_casts", 1L);
        if (family.equals("summoning") || skill.branch() == SkillBranch.SUMMONING) data.addStatistic("summoning_casts", 1L);
        if (skill.branch() == SkillBranch.TECHNOLOGY) data.addStatistic("technology_casts", 1L);
        AstralAdvancements.abilityActivated(player, data);
        ArchetypeQuestManager.refresh(player, data);
        // The cooldown is stored as an absolute game time, so isOnCooldown compares it with the
        // current tick.
        data.setCooldown(skillId, now + AbilityScaling.cooldown(skill));

        synchronize(player);
        playFeedback(player, skill, false);
        // The feedback strength is 1.35 for major skills and 0.65 for others.
        NetworkHandler.CHANNEL.send(
                new AbilityFeedbackPacket(skill.major() ? 1.35F : 0.65F),
                PacketDistributor.PLAYER.with(player));
        return success(player, "message.astral_skill_tree.ability_activated");
    }

    /**
     * Returns whether the effect did anything, which decides in activate whether costs are kept
     * and a cooldown starts. Effects that always return true count even with no targets, while
     * others return true only when something was hit, found or changed. Types not listed here go
     * to BranchSkillMechanics.
     */
    private static boolean applyActiveEffect(ServerPlayer player, PlayerSkillData data, SkillDefinition skill) {
        ServerLevel level = player.level();
        int rank = data.rank(skill.id());
        // power scales damage and healing with rank and comes from AbilityScaling; radii and
        // counts use the raw rank.
        double power = AbilityScaling.power(rank);
        String effect = skill.effect().type();

        Vec3 look = player.getLookAngle();
        switch (effect) {
            case "dash", "afterimage" -> {
                double scale = 1.35;
                // Horizontal speed is the look vector times 1.35, and vertical speed is at least
                // 0.12, so a dash looking downward still lifts slightly.
                player.setDeltaMovement(look.x * scale, Math.max(0.12, look.y * 0.45), look.z * scale);
                // Setting hurtMarked has the server send the new velocity to the client; without
                // it the client would not see the launch.
                player.hurtMarked = true;
                sendTrail(level, player.position(), 24, 0.45F, 0.78F, 1.0F);
                BranchSkillMechanics.frostwake(player, data);
                return true;
            }
            case "phase_step" -> {
                Vec3 origin = player.position();
                // Phase-step is deliberately bounded. A wall may be crossed, but the target must have space
                // on both sides of that wall so the skill cannot become a forward teleport through arbitrary mass.
                for (double distance = 4.5 + rank; distance >= 2.0; distance -= 0.5) {
                    // Distances are tried from farthest to nearest in half-block steps, so rank 1
                    // tries 5.5, 5.0 and so on down to 2.0, eight spots in all. The first spot
                    // that is clear and reachable through at most 1.5 blocks of wall wins.
                    Vec3 target = origin.add(look.scale(distance));
                    AABB landing = player.getBoundingBox().move(target.subtract(origin));
                    if (!level.noCollision(player, landing) || !canPhaseThrough(player, level, look, distance, 1.5)) continue;
                    player.teleportTo(target.x, target.y, target.z);
                    sendTrail(level, origin.add(0.0, 1.0, 0.0), 26, 0.35F, 0.75F, 1.0F);
                    sendTrail(level, target.add(0.0, 1.0, 0.0), 26, 0.7F, 0.3F, 1.0F);
                    return true;
                }
                return false;
            }
            // Unlike phase_step, only the landing box is tested, and the first free spot from
            // farthest to nearest is used.
            case "blink", "rift_travel" -> {
                Vec3 origin = player.position();
                // The ternary binds looser than the addition, so rift_travel is a fixed 12 blocks
                // and blink is 7 plus rank; for example a rank-2 blink starts at 9.0 and tries
                // sixteen distances down to 1.5.
                double distance = effect.equals("rift_travel") ? 12.0 : 7.0 + rank;
                for (double d = distance; d >= 1.5; d -= 0.5) {
                    Vec3 target = player.position().add(look.scale(d));
                    AABB box = player.getBoundingBox().move(target.subtract(player.position()));
                    if (level.noCollision(player, box)) {
                        player.teleportTo(target.x, target.y, target.z);
                        sendTrail(level, target, 32, 0.7F, 0.25F, 1.0F);
                        // With the synergy, the hostile nearest the departure point within 4.5
                        // blocks takes 3 times power as damage.
                        if (effect.equals("blink") && SkillSynergyRegistry.active(data, SkillSynergyRegistry.BLINK_AFTERIMAGE)) {
                            LivingEntity echoTarget = nearestHostile(level, player, origin, 4.5, null);
                            if (echoTarget != null) {
                                echoTarget.hurtServer(level, player.damageSources().playerAttack(player), (float) (3.0 * power));
                                SkillSynergyRegistry.trigger(player, data, SkillSynergyRegistry.BLINK_AFTERIMAGE);
                                sendTrail(level, origin.add(0.0, 1.0, 0.0), 30, 0.65F, 0.35F, 1.0F);
                            }
                        }
                        return true;
                    }
                }
                return false;
            }
            // Needs both a remembered dimension and position; if either is missing, or the
            // dimension no longer resolves to a loaded level, the skill reports no effect.
            case "portal_memory" -> {
                if (data.lastPortalDimension() == null || data.lastPortalPosition() == null) return false;
                ServerLevel destination = player.level().getServer().getLevel(data.lastPortalDimension());
                if (destination == null) return false;
                BlockPos pos = data.lastPortalPosition();
                // Lands at the first collision-free spot near the remembered position, so a
                // blocked portal site fails rather than placing the player inside blocks.
                Vec3 safeTarget = findSafeTeleportTarget(player, destination, pos);
                if (safeTarget == null) return false;
                boolean moved = player.teleportTo(destination, safeTarget.x, safeTarget.y, safeTarget.z,
                        Set.of(), player.getYRot(), player.getXRot(), false);
                if (moved) sendTrail(destination, player.position(), 42, 0.55F, 0.2F, 1.0F);
                return moved;
            }
            case "shockwave", "reality_fracture", "world_root" -> {
                // The radius and damage come from the effect's own values, with defaults of 4 and
                // 6. For example at rank 2 with defaults the radius is 6.0, or 9.3 once the
                // colossal synergy multiplies it by 1.55.
                double radius = skill.effect().value("radius", 4.0) + rank;
                float damage = (float) (skill.effect().value("damage", 6.0) * power);
                if (effect.equals("shockwave") && SkillSynergyRegistry.active(data, SkillSynergyRegistry.COLOSSAL_SHOCKWAVE)) {
                    radius *= 1.55; damage *= 1.25F;
                    SkillSynergyRegistry.trigger(player, data, SkillSynergyRegistry.COLOSSAL_SHOCKWAVE);
                }
                for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                        player.getBoundingBox().inflate(radius),
                        candidate -> canAffectHostile(player, candidate))) {
                    target.hurtServer(level, player.damageSources().playerAttack(player), damage);
                    // Each target is pushed directly away from the player, with 0.7 plus 0.1 per
                    // rank of horizontal force and a fixed 0.25 upward.
                    Vec3 push = target.position().subtract(player.position()).normalize().scale(0.7 + rank * 0.1);
                    target.push(push.x, 0.25, push.z);
                }
                sendTrail(level, player.position(), 48, 1.0F, 0.43F, 0.12F);
                if (effect.equals("world_root")) {
                    player.heal((float) (4.0 * power));
                    if (SkillSynergyRegistry.active(data, SkillSynergyRegistry.SANCTUARY_ROOT)) {
                        SkillSynergyRegistry.trigger(player, data, SkillSynergyRegistry.SANCTUARY_ROOT);
                        double sanctuaryRadius = radius;
                        // Sanctuary heals the caster and allied players inside the same radius,
                        // compared as squared distances, and gives 120 ticks of Resistance I.
                        for (ServerPlayer ally : level.getPlayers(candidate ->
                                candidate.distanceToSqr(player) <= sanctuaryRadius * sanctuaryRadius && (candidate == player || player.isAlliedTo(candidate)))) {
                            ally.heal((float) (2.0 * power));
                            ally.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 120, 0, false, true, true));
                        }
                    }
                }
                // Reality fracture gathers targets a second time to add Weakness II and Slowness
                // III on top of the damage.
                if (effect.equals("reality_fracture")) {
                    for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                            player.getBoundingBox().inflate(radius), candidate -> canAffectHostile(player, candidate))) {
                        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 120, 1, false, true, true));
                        target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 120, 2, false, true, true));
                    }
                }
                return true;
            }
            case "arcane_bolt" -> {
                // Aims at the nearest hostile along the look ray within 20 blocks; with no such
                // target the skill reports no effect.
                LivingEntity target = findLookTarget(player, 20.0);
                if (target == null) return false;
                target.hurtServer(level, player.damageSources().playerAttack(player),
                        (float) (skill.effect().value("damage", 7.0) * power));
                sendTrail(level, target.getEyePosition(), 30, 0.58F, 0.23F, 1.0F);
                if (SkillSynergyRegistry.active(data, SkillSynergyRegistry.FORKED_ECHO)) {
                    LivingEntity second = nearestHostile(level, player, target.position(), 7.0, target);
                    if (second != null) {
                        // The forked hit deals 65 percent of the main damage to the hostile
                        // nearest the first target within 7 blocks, excluding that target.
                        second.hurtServer(level, player.damageSources().playerAttack(player), (float) (skill.effect().value("damage", 7.0) * power * 0.65));
                        SkillSynergyRegistry.trigger(player, data, SkillSynergyRegistry.FORKED_ECHO);
                        sendTrail(level, second.getEyePosition(), 22, 0.35F, 0.7F, 1.0F);
                    }
                }
                return true;
            }
            case "vein_sense", "ore_echo" -> {
                int emitted = 0;
                BlockPos origin = player.blockPosition();
                // Scans a 17 by 11 by 17 box, 3179 positions, centred on the player's block.
                for (BlockPos pos : BlockPos.betweenClosed(
                        origin.offset(-8, -5, -8), origin.offset(8, 5, 8))) {
                    if (!isOre(level.getBlockState(pos))) continue;
                    if (ModConfig.ENABLE_PARTICLES.get()) visibleOreMarker(level, player, pos, emitted);
                    emitted++;
                    // Stops at 80 ores. The count still rises with particles disabled, so the
                    // message and the result do not depend on the particle setting.
                    if (emitted >= 80) break;
                }
                player.displayClientMessage(
                        Component.translatable("message.astral_skill_tree.ore_detected", emitted), true);
                return emitted > 0;
            }
            case "mining_speed" -> {
                int emitted = 0;
                BlockPos origin = player.blockPosition();
                // The horizontal reach grows with rank, and the scan stops after 30 plus 10 per
                // rank ores; rank 1 scans 13 by 9 by 13 blocks and stops at 40.
                int radius = 5 + rank;
                for (BlockPos pos : BlockPos.betweenClosed(
                        origin.offset(-radius, -4, -radius),
                        origin.offset(radius, 4, radius))) {
                    if (!isOre(level.getBlockState(pos))) continue;
                    if (ModConfig.ENABLE_PARTICLES.get())
                        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, pos.getX() + 0.5, pos.getY() + 0.5,
                                pos.getZ() + 0.5, 1, 0.05, 0.05, 0.05, 0.0);
                    if (++emitted >= 30 + rank * 10) break;
                }
                return emitted > 0;
            }
            // Gives every hostile within 9 blocks Slowness V for 120 ticks; it reports success
            // even with no hostile nearby.
            case "time_fracture" -> {
                for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                        player.getBoundingBox().inflate(9.0),
                        candidate -> canAffectHostile(player, candidate)))
                    target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 120, 4, false, true, true));
                sendTrail(level, player.position(), 64, 0.38F, 0.1F, 0.55F);
                return true;
            }
            case "ascension" -> {
                // The duration comes from the effect value with a default of 200 ticks; the
                // fractional part is dropped by the cast.
                int duration = (int) skill.effect().value("duration", 200.0);
                player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, duration, 3, false, true, true));
                player.addEffect(new MobEffectInstance(MobEffects.STRENGTH, duration, 2, false, true, true));
                player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, duration, 0, false, true, true));
                sendTrail(level, player.position(), 80, 1.0F, 0.75F, 0.16F);
                return true;
            }
            case "world_shaper" -> {
                // The area centre is four blocks ahead in the facing direction and one block down,
                // so the 5 by 2 by 5 box covers the ground level and the layer above.
                BlockPos center = player.blockPosition().relative(player.getDirection(), 4).below();
                int changed = 0;
                for (BlockPos pos : BlockPos.betweenClosed(center.offset(-2, 0, -2), center.offset(2, 1, 2))) {
                    // Build permission is checked for each block, so protected positions are
                    // skipped while others still change.
                    if (!player.mayBuild() || !level.mayInteract(player, pos)) continue;
                    if (level.getBlockState(pos).is(Blocks.DIRT) || level.getBlockState(pos).is(Blocks.COARSE_DIRT)) {
                        level.setBlockAndUpdate(pos, Blocks.GRASS_BLOCK.defaultBlockState());
                        changed++;
                    }
                }
                return changed > 0;
            }
            case "melee_damage" -> {
                // The radius is 2.5 plus half a block per rank; the skill counts as applied only
                // when at least one hostile is hit.
                double radius = 2.5 + rank * 0.5; int hit = 0;
                for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                        player.getBoundingBox().inflate(radius),
                        candidate -> canAffectHostile(player, candidate))) {
                    target.hurtServer(level, player.damageSources().playerAttack(player), (float) (3.0 * power));
                    target.knockback(0.65, player.getX() - target.getX(), player.getZ() - target.getZ());
                    hit++;
                }
                sendTrail(level, player.position(), 28, 1.0F, 0.2F, 0.08F);
                return hit > 0;
            }
            case "max_health" -> {
                player.setAbsorptionAmount(Math.max(player.getAbsorptionAmount(), 3.0F + rank * 2.0F));
                player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 100 + rank * 30, Math.min(2, rank - 1), false, true, true));
                return true;
            }
            case "movement_speed" -> {
                // Launch speed grows 0.18 per rank from 1.2, and slow falling softens the landing.
                player.setDeltaMovement(look.x * (1.2 + rank * 0.18), Math.max(0.16, look.y * 0.35), look.z * (1.2 + rank * 0.18));
                player.hurtMarked = true;
                player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 50 + rank * 10, 0, false, true, true));
                sendTrail(level, player.position(), 24, 0.25F, 0.85F, 1.0F);
                return true;
            }
            // Nature-branch skills with this type grow crops and heal lightly; every other branch
            // heals more and adds food instead.
            case "regeneration" -> {
                if (skill.branch() == SkillBranch.NATURE) {
                    int grown = 0;
                    for (BlockPos pos : BlockPos.betweenClosed(player.blockPosition().offset(-5, -2, -5), player.blockPosition().offset(5, 2, 5))) {
                        BlockState state = level.getBlockState(pos);
                        // Only crops not yet at full age are advanced, and only where the player
                        // may build.
                        if (!player.mayBuild() || !level.mayInteract(player, pos) || !(state.getBlock() instanceof CropBlock crop) || crop.isMaxAge(state)) continue;
                        // Each crop ages by 1 plus rank, capped at its maximum; up to 8 plus 5 per
                        // rank crops change per cast.
                        level.setBlockAndUpdate(pos, crop.getStateForAge(Math.min(crop.getMaxAge(), crop.getAge(state) + 1 + rank)));
                        if (++grown >= 8 + rank * 5) break;
                    }
                    player.heal(1.0F + rank);
                    // The health test runs after the heal above, so it holds only when the player
                    // is still below full health.
                    return grown > 0 || player.getHealth() < player.getMaxHealth();
                }
                player.heal(2.0F + rank * 1.5F);
                player.getFoodData().eat(1 + rank, 0.5F);
                return true;
            }
            case "potion_mastery" -> {
                // Removes at most one harmful effect, the first non-beneficial one in the copied
                // list.
                Optional<MobEffectInstance> harmful = new ArrayList<>(player.getActiveEffects()).stream().filter(instance -> !instance.getEffect().value().isBeneficial()).findFirst();
                harmful.ifPresent(instance -> player.removeEffect(instance.getEffect()));
                player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100 + rank * 30, Math.min(1, rank - 1), false, true, true));
                player.addEffect(new MobEffectInstance(MobEffects.LUCK, 200, Math.min(2, rank - 1), false, true, true));
                return true;
            }
            // Grants absorption and marks and slows hostiles within 3 plus rank blocks; it always
            // reports success.
            case "mana_capacity" -> {
                player.setAbsorptionAmount(Math.max(player.getAbsorptionAmount(), 2.0F + rank * 2.0F));
                for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                        player.getBoundingBox().inflate(3.0 + rank),
                        candidate -> canAffectHostile(player, candidate))) {
                    target.addEffect(new MobEffectInstance(MobEffects.GLOWING, 120, 0, false, true, true));
                    target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 80, Math.min(2, rank), false, true, true));
                }
                sendTrail(level, player.position().add(0.0, 1.0, 0.0), 34, 0.45F, 0.15F, 1.0F);
                return true;
            }
            case "summon_mastery" -> {
                // The wolf spawns one block ahead in the facing direction and is tamed to the
                // player; a failed spawn reports no effect, so its costs are returned.
                Wolf wolf = EntityType.WOLF.spawn(level, player.blockPosition().relative(player.getDirection()), EntitySpawnReason.MOB_SUMMONED);
                if (wolf == null) return false;
                wolf.setOwner(player); wolf.setTame(true, true);
                wolf.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 900, Math.min(2, rank - 1), false, true, true));
                // The expiry is stored as an absolute game time under AstralExpires: 700 ticks
                // plus 250 per rank from now.
                wolf.getPersistentData().putLong("AstralExpires", level.getGameTime() + 700L + rank * 250L);
                return true;
            }
            case "dimensional_resistance" -> {
                player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 240 + rank * 60, 0, false, true, true));
                player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 240 + rank * 60, 0, false, true, true));
                player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 120 + rank * 30, Math.min(2, rank - 1), false, true, true));
                return true;
            }
            // Damages and marks hostiles in range and heals 2 per rank. It counts as applied when
            // something was hit or the player is still hurt after the heal.
            case "astral_power" -> {
                int hit = 0;
                for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                        player.getBoundingBox().inflate(5.0 + rank),
                        candidate -> canAffectHostile(player, candidate))) {
                    target.hurtServer(level, player.damageSources().playerAttack(player), (float) (4.0 * power));
                    target.addEffect(new MobEffectInstance(MobEffects.GLOWING, 160, 0, false, true, true)); hit++;
                }
                player.heal(2.0F * rank);
                sendTrail(level, player.position().add(0.0, 1.0, 0.0), 60, 1.0F, 0.75F, 0.2F);
                return hit > 0 || player.getHealth() < player.getMaxHealth();
            }
            case "last_stand" -> {
                player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 160 + rank * 40, Math.min(3, rank), false, true, true));
                player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 160, Math.min(3, rank), false, true, true));
                return true;
            }
            case "harvest_chain" -> {
                int harvested = 0; BlockPos origin = player.blockPosition(); int radius = 3 + rank;
                for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-radius, -2, -radius), origin.offset(radius, 2, radius))) {
                    BlockState state = level.getBlockState(pos);
                    if (!player.mayBuild() || !level.mayInteract(player, pos) || !(state.getBlock() instanceof CropBlock crop) || !crop.isMaxAge(state)) continue;
                    // The crop is broken with drops credited to the player and then replanted at
                    // age 0. Up to 12 plus 8 per rank mature crops are harvested.
                    level.destroyBlock(pos, true, player); level.setBlockAndUpdate(pos, crop.getStateForAge(0));
                    if (++harvested >= 12 + rank * 8) break;
                }
                return harvested > 0;
            }
            // The crafting menu is bound to the player's current block position, and the result
            // reflects whether the menu actually opened.
            case "emergency_crafting", "portable_workshop" -> {
                BlockPos accessPosition = player.blockPosition();
                return player.openMenu(new SimpleMenuProvider((containerId, inventory, owner) ->
                        new CraftingMenu(containerId, inventory, ContainerLevelAccess.create(level, accessPosition)) {
                            @Override public boolean stillValid(Player menuPlayer) {
                                // Restrict the utility workbench to its owner, so it cannot become a public container.
                                return menuPlayer == owner && menuPlayer.isAlive() && !menuPlayer.isSpectator();
                            }
                        }, Component.translatable("container.astral_skill_tree.portable_workshop"))).isPresent();
            }
            case "item_compression" -> { return compressInventory(player, rank); }
            case "transmutation" -> { return transmuteHeldItem(player, rank); }
            // Regeneration and absorption scale with rank, and Poison and Wither are cleared.
            case "emergency_potion" -> {
                player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 180 + rank * 40, Math.min(2, rank - 1), false, true, true));
                player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 180, Math.min(3, rank), false, true, true));
                player.removeEffect(MobEffects.POISON); player.removeEffect(MobEffects.WITHER);
                return true;
            }
            // The snow golem is named but not owned; its expiry is 1200 ticks plus 400 per rank
            // from now.
            case "bone_servant" -> {
                SnowGolem servant = EntityType.SNOW_GOLEM.spawn(level,
                        player.blockPosition().relative(player.getDirection()), EntitySpawnReason.MOB_SUMMONED);
                if (servant == null) return false;
                servant.setCustomName(Component.translatable("entity.astral_skill_tree.bone_servant"));
                servant.setCustomNameVisible(true);
                servant.getPersistentData().putLong("AstralExpires", level.getGameTime() + 1200L + rank * 400L);
                return true;
            }
            // Spawns 2 plus 2 per rank wolves around the player and succeeds if at least one
            // spawns.
            case "army_of_one" -> {
                int spawned = 0;
                for (int i = 0; i < 2 + rank * 2; i++) {
                    // Offsets fill rows of three: i from 0 to 8 covers the 3 by 3 square around
                    // the player, so rank 1 places four wolves at (-1,-1), (0,-1), (1,-1) and
                    // (-1,0). Higher indices continue into rows further along z.
                    BlockPos pos = player.blockPosition().offset(i % 3 - 1, 0, i / 3 - 1);
                    Wolf wolf = EntityType.WOLF.spawn(level, pos, EntitySpawnReason.MOB_SUMMONED);
                    if (wolf != null) {
                        wolf.setOwner(player); wolf.setTame(true, true);
                        wolf.setCustomName(Component.translatable("entity.astral_skill_tree.astral_guardian"));
                        wolf.getPersistentData().putLong("AstralExpires", level.getGameTime() + 900L + rank * 300L);
                        spawned++;
                    }
                }
                return spawned > 0;
            }
            // The pull always counts as applied, even with no items nearby.
            case "inventory_magnet" -> { magnetItems(player, 8.0); return true; }
            default -> { return BranchSkillMechanics.activate(player, data, skill); }
        }
    }
    /**
     * Activatable means the skill has a positive cooldown and is not one of the two excluded
     * effect types. learn, reconcileAbilityLoadout and activate all use this test to decide which
     * skills get ability slots.
     */
    public static boolean isActivatable(SkillDefinition definition) {
        if (definition.effect().cooldownTicks() <= 0) return false;
        // These two effects carry a cooldown but can never be activated on request.
        return !definition.effect().type().equals("cheat_death")
                && !definition.effect().type().equals("void_survivor");
    }

    /**
     * The checks run in order and the first match wins, so forms are always transformation even if
     * their type name matches a later word. For example phase_step and rift_travel are mobility,
     * arcane_bolt is projectile, and time_fracture is area.
     */
    public static String abilityFamily(SkillDefinition definition) {
        String type = definition.effect().type();
        if (TransformationEffects.isForm(definition)) return "transformation";
        if (type.contains("summon") || type.equals("bone_servant") || type.equals("army_of_one")) return "summoning";
        if (type.contains("blink") || type.contains("dash") || type.contains("step") || type.contains("travel")) return "mobility";
        if (type.contains("bolt") || type.contains("projectile") || type.contains("lightning")) return "projectile";
        if (type.contains("shockwave") || type.contains("fracture") || type.contains("root") || type.contains("nova")) return "area";
        return "utility";
    }

    /**
     * Mana and soul costs are fixed per effect type; any type not listed costs nothing, and
     * activate skips spending when the cost is zero.
     */
    public static int manaCost(SkillDefinition definition) { return manaCost(definition.effect().type()); }
    public static int soulCost(SkillDefinition definition) {
        return switch (definition.effect().type()) {
            case "bone_servant" -> 2;
            case "summon_mastery" -> 3;
            case "army_of_one" -> 5;
            default -> 0;
        };
    }
    private static int manaCost(String effect) {
        return switch (effect) {
            case "arcane_bolt" -> 15;
            case "blink" -> 12;
            case "rift_travel" -> 24;
            case "time_fracture" -> 30;
            case "reality_fracture" -> 35;
            case "astral_power" -> 20;
            case "mana_capacity" -> 8;
            default -> 0;
        };
    }

    /**
     * Example: with 2 arcane_reservoir ranks and 5 mana_capacity ranks in total, the maximum is
     * 100 + 2*25 + (5-2)*10 = 180. The max with 0 keeps the extra term from going negative when
     * there are fewer mana_capacity ranks than reservoir ranks.
     */
    public static int maximumMana(PlayerSkillData data) {
        // Arcane reservoir ranks add 25 each; any further mana-capacity ranks add 10 each.
        int manaRanks = 0;
        for (var entry : data.ranks().entrySet()) {
            SkillDefinition definition = SkillRegistry.get(entry.getKey());
            if (definition != null && definition.effect().type().equals("mana_capacity")) manaRanks += entry.getValue();
        }
        int reservoirRanks = data.rank(id("arcane_reservoir"));
        return 100 + reservoirRanks * 25 + Math.max(0, manaRanks - reservoirRanks) * 10;
    }

    /**
     * Repairs data read from storage against the current registry and config. Unknown skills are
     * dropped and ranks are clamped into range. Skills with missing prerequisites or present
     * conflicts are removed repeatedly, and the spent points are recomputed, never above the
     * player's total pool.
     */
    public static void normalizeLoadedData(PlayerSkillData data) {
        Map<Identifier, Integer> validated = new HashMap<>();
        data.ranks().forEach((id, rank) -> {
            SkillDefinition definition = SkillRegistry.get(id);
            // Ranks are clamped between 1 and the capped maximum, so a stored 0 becomes 1 and a
            // rank above a lowered config cap is cut down.
            if (definition != null) validated.put(id, Math.min(Math.max(1, rank), Math.min(definition.maxRank(), ModConfig.MAX_SKILL_RANK.get())));
        });
        boolean changed;
        do {
            // Removing an unsupported dependency may make one of its children unsupported as well.
            changed = validated.entrySet().removeIf(entry -> {
                SkillDefinition definition = SkillRegistry.get(entry.getKey());
                return !definition.hasPrerequisites(validated::containsKey)
                        || definition.requirements().conflictingSkills().stream().anyMatch(validated::containsKey);
            });
        } while (changed);
        // The pool is available plus spent points, as a long, so the recomputed spend cannot
        // exceed what the player owns.
        long pool = (long) data.skillPoints() + data.spentPoints();
        long calculated = validated.entrySet().stream()
                .mapToLong(entry -> (long) effectiveCost(SkillRegistry.get(entry.getKey()), data) * entry.getValue()).sum();
        // The result is clamped to int range before the cast, and the lower of pool and calculated
        // cost is passed as the spent amount.
        data.applySkillBuild(validated, (int) Math.min(Integer.MAX_VALUE, Math.min(pool, calculated)));
        // The archetype is locked only when at least one skill survived.
        if (!validated.isEmpty()) data.lockArchetype();
        reconcileAbilityLoadout(data);
    }

    /**
     * First drops loadout entries that are unknown, unlearned or no longer activatable. Then it
     * offers every remaining activatable learned skill to ensureAbilityAssigned in a fixed order:
     * MAGIC first, then other branches by enum order, then level, then id text.
     */
    public static void reconcileAbilityLoadout(PlayerSkillData data) {
        data.pruneAbilityLoadout(id -> {
            SkillDefinition definition = SkillRegistry.get(id);
            return definition != null && data.hasSkill(id) && isActivatable(definition);
        });
        SkillRegistry.all().stream()
                .filter(definition -> data.hasSkill(definition.id()) && isActivatable(definition))
                .sorted(Comparator.comparingInt((SkillDefinition definition) ->
                        definition.branch() == SkillBranch.MAGIC ? -1 : definition.branch().ordinal())
                        .thenComparingInt(SkillDefinition::level)
                        .thenComparing(definition -> definition.id().toString()))
                .forEach(definition -> data.ensureAbilityAssigned(definition.id()));
    }

    /**
     * For each distinct advancement named by any skill requirement, records it when the config
     * does not require advancements or the player has completed it. A completed vanilla
     * dragon-kill advancement is also recorded as a defeated ender dragon.
     */
    public static void refreshAdvancementRequirements(ServerPlayer player, PlayerSkillData data) {
        SkillRegistry.all().stream().map(skill -> skill.requirements().advancement()).filter(Objects::nonNull).distinct().forEach(advancementId -> {
            var holder = player.level().getServer().getAdvancements().get(advancementId);
            // The operator && binds tighter than ||, so with advancements not required every
            // listed id is recorded even if it is not registered on the server.
            if (!ModConfig.REQUIRE_ADVANCEMENTS.get() || holder != null && player.getAdvancements().getOrStartProgress(holder).isDone())
                data.recordAdvancement(advancementId);
        });
        Identifier dragonAdvancement = Identifier.fromNamespaceAndPath("minecraft", "end/kill_dragon");
        var dragonHolder = player.level().getServer().getAdvancements().get(dragonAdvancement);
        if (dragonHolder != null && player.getAdvancements().getOrStartProgress(dragonHolder).isDone())
            data.recordBoss("minecraft:ender_dragon");
    }

    /**
     * Turns stacks of nine ingots, gems or dust from the table into their storage blocks, slot by
     * slot.
     */
    private static boolean compressInventory(ServerPlayer player, int rank) {
        Map<Item, Item> recipes = Map.of(Items.IRON_INGOT, Items.IRON_BLOCK,
                Items.GOLD_INGOT, Items.GOLD_BLOCK, Items.COPPER_INGOT, Items.COPPER_BLOCK,
                Items.COAL, Items.COAL_BLOCK, Items.REDSTONE, Items.REDSTONE_BLOCK,
                Items.LAPIS_LAZULI, Items.LAPIS_BLOCK, Items.DIAMOND, Items.DIAMOND_BLOCK,
                Items.EMERALD, Items.EMERALD_BLOCK);
        int conversions = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            Item result = recipes.get(stack.getItem());
            if (result == null || stack.getCount() < 9) continue;
            // Each slot converts at most 4 plus 4 per rank blocks; for example at rank 1 a stack
            // of 64 iron ingots gives min(7, 8) = 7 blocks, using 63 ingots and leaving 1.
            int blocks = Math.min(stack.getCount() / 9, 4 + rank * 4);
            // The blocks may land in a later slot, but no block is a key in the table, so the scan
            // never compresses them again.
            stack.shrink(blocks * 9); giveOrDrop(player, new ItemStack(result, blocks)); conversions += blocks;
        }
        return conversions > 0;
    }

    /**
     * Only four held items convert; each needs a fixed input count and yields rank items, at least
     * one. For example rank 3 turns 8 cobblestone into 3 iron nuggets.
     */
    private static boolean transmuteHeldItem(ServerPlayer player, int rank) {
        ItemStack held = player.getMainHandItem(); Item input = held.getItem();
        Item result; int cost;
        if (input == Items.COBBLESTONE) { result = Items.IRON_NUGGET; cost = 8; }
        else if (input == Items.ROTTEN_FLESH) { result = Items.LEATHER; cost = 4; }
        else if (input == Items.QUARTZ) { result = Items.AMETHYST_SHARD; cost = 6; }
        else if (input == Items.COAL) { result = Items.REDSTONE; cost = 4; }
        else return false;
        if (held.getCount() < cost) return false;

        held.shrink(cost); giveOrDrop(player, new ItemStack(result, Math.max(1, rank))); return true;
    }

    /**
     * Picks the visible hostile whose eyes lie closest to the player along the look ray, within
     * range and within 1.5 blocks of the ray.
     */
    private static LivingEntity findLookTarget(ServerPlayer player, double range) {
        Vec3 start = player.getEyePosition(); Vec3 look = player.getLookAngle(); LivingEntity best = null; double bestDistance = range;
        for (LivingEntity candidate : player.level().getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().expandTowards(look.scale(range)).inflate(2.0),
                target -> canAffectHostile(player, target) && player.hasLineOfSight(target))) {
            // The dot product with the unit look vector gives the distance along the ray; targets
            // behind the player or past the range are skipped.
            double along = candidate.getEyePosition().subtract(start).dot(look);
            if (along < 0.0 || along > range) continue;
            // offAxis is the squared distance from the target's eyes to the nearest point on the
            // ray, so the limit of 2.25 means 1.5 blocks.
            double offAxis = candidate.getEyePosition().distanceToSqr(start.add(look.scale(along)));
            if (offAxis < 2.25 && along < bestDistance) { best = candidate; bestDistance = along; }
        }
        return best;
    }

    /**
     * Searches a cube of half-width radius around center rather than a sphere, then picks the
     * candidate with the smallest squared distance, or null when none qualify.
     */
    private static LivingEntity nearestHostile(ServerLevel level, ServerPlayer player, Vec3 center, double radius, LivingEntity excluded) {
        AABB area = new AABB(center, center).inflate(radius);
        return level.getEntitiesOfClass(LivingEntity.class, area, target -> target != excluded && canAffectHostile(player, target))
                .stream().min(Comparator.comparingDouble(target -> target.distanceToSqr(center))).orElse(null);
    }

    private static Vec3 findSafeTeleportTarget(ServerPlayer player, ServerLevel destination, BlockPos origin) {
        // Heights are tried in the order one above, level, two above, one below, then three above.
        // That is 5 candidates in the remembered column and 40 more in the ring around it.
        int[] verticalOffsets = {1, 0, 2, -1, 3};
        for (int radius = 0; radius <= 1; radius++) {
            for (int yOffset : verticalOffsets) {
                for (int xOffset = -radius; xOffset <= radius; xOffset++) {
                    for (int zOffset = -radius; zOffset <= radius; zOffset++) {
                        // Only the outer ring of the current radius is checked, so the remembered column
                        // is tried at every height before any neighbouring column.
                        if (radius > 0 && Math.abs(xOffset) != radius && Math.abs(zOffset) != radius) continue;
                        BlockPos candidate = origin.offset(xOffset, yOffset, zOffset);
                        // Candidates are the bottom centre of a block, and the player's current
                        // box is moved there to test for collisions in the destination level.
                        Vec3 target = Vec3.atBottomCenterOf(candidate);
                        AABB landing = player.getBoundingBox().move(target.subtract(player.position()));
                        if (destination.noCollision(player, landing)) return target;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Walks the path in quarter-block steps and tracks how much consecutive solid space it has
     * passed. Any clear sample resets the count. With a limit of 1.5, the seventh blocked sample
     * in a row (1.75) fails, so walls up to 1.5 blocks thick can be crossed.
     */
    private static boolean canPhaseThrough(ServerPlayer player, ServerLevel level, Vec3 direction, double distance, double maximumBlockedDistance) {
        double blocked = 0.0;
        for (double traveled = 0.25; traveled < distance; traveled += 0.25) {
            AABB sample = player.getBoundingBox().move(direction.scale(traveled));
            if (level.noCollision(player, sample)) blocked = 0.0;
            else if ((blocked += 0.25) > maximumBlockedDistance) return false;
        }
        return true;
    }


    /**
     * Only live items with no pickup delay are pulled, so freshly dropped items are not dragged
     * back at once.
     */
    public static void magnetItems(ServerPlayer player, double radius) {
        for (ItemEntity item : player.level().getEntitiesOfClass(ItemEntity.class,
                player.getBoundingBox().inflate(radius),
                candidate -> candidate.isAlive() && !candidate.hasPickUpDelay())) {
            Vec3 delta = player.getEyePosition().subtract(item.position());
            // Items within about 0.63 blocks (squared 0.4) of the eyes are left alone. Others keep
            // 55 percent of their speed and gain 0.22 toward the eyes, which damps overshoot.
            if (delta.lengthSqr() > 0.4)
                item.setDeltaMovement(item.getDeltaMovement().scale(0.55).add(delta.normalize().scale(0.22)));
        }
    }

    /**
     * Anything addItem cannot fit stays in the stack and is dropped at the player's feet instead
     * of being lost.
     */
    public static void giveOrDrop(ServerPlayer player, ItemStack stack) {
        if (stack.isEmpty()) return;
        if (!player.addItem(stack) && !stack.isEmpty()) player.drop(stack, false);
    }

    /**
     * Rebuilds the four skill modifiers from scratch: the old ones are removed by their fixed ids,
     * then each total is summed from all ranks.
     */
    public static void reapplyAttributeModifiers(ServerPlayer player) {
        removeModifier(player, Attributes.MAX_HEALTH, HEALTH_MODIFIER);
        removeModifier(player, Attributes.ATTACK_DAMAGE, DAMAGE_MODIFIER);
        removeModifier(player, Attributes.MOVEMENT_SPEED, SPEED_MODIFIER);
        removeModifier(player, Attributes.ATTACK_SPEED, ATTACK_SPEED_MODIFIER);

        PlayerSkillProvider.get(player).ifPresent(data -> {
            double health = 0.0, damage = 0.0, speed = 0.0, attackSpeed = 0.0;
            for (var entry : data.ranks().entrySet()) {
                SkillDefinition skill = SkillRegistry.get(entry.getKey());
                if (skill == null) continue;
                // Each contribution is the effect's amount value times the rank; skills without an
                // amount add nothing.
                double value = skill.effect().value("amount", 0.0) * entry.getValue();
                switch (skill.effect().type()) {
                    case "max_health", "dragon_heart" -> health += value;
                    case "melee_damage", "colossus", "astral_power" -> damage += value;
                    case "movement_speed", "sprint_momentum" -> speed += value;
                    case "kill_haste" -> attackSpeed += value;
                }
                // Colossus trades speed for damage: it adds its full value to damage and takes 45
                // percent of it from speed.
                if (skill.effect().type().equals("colossus")) speed -= value * 0.45;
            }
            addModifier(player, Attributes.MAX_HEALTH, HEALTH_MODIFIER, health);
            addModifier(player, Attributes.ATTACK_DAMAGE, DAMAGE_MODIFIER, damage);
            addModifier(player, Attributes.MOVEMENT_SPEED, SPEED_MODIFIER, speed);
            addModifier(player, Attributes.ATTACK_SPEED, ATTACK_SPEED_MODIFIER, attackSpeed);
            // Lowering the max-health bonus can leave current health above the new maximum, so it
            // is clamped down.
            if (player.getHealth() > player.getMaxHealth()) player.setHealth(player.getMaxHealth());
        });
    }

    private static void removeModifier(ServerPlayer player, Holder<Attribute> attribute, Identifier id) {
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance != null) instance.removeModifier(id);
    }

    /**
     * The modifier multiplies the attribute's base value, so an amount of 0.15 adds 15 percent of
     * base. Transient modifiers are not saved with the player.
     */
    private static void addModifier(ServerPlayer player, Holder<Attribute> attribute, Identifier id, double amount) {
        // Amounts that are in effect zero add no modifier at all.
        if (Math.abs(amount) < 1.0e-7) return;
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance != null)
            instance.addTransientModifier(new AttributeModifier(id, amount,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
    }

    /**
     * A skill in a branch the archetype prefers costs one point less, but never below 1; a cost of
     * 3 becomes 2, while a cost of 1 stays 1.
     */
    public static int effectiveCost(SkillDefinition skill, PlayerSkillData data) {
        return Math.max(1, skill.cost() - (data.archetype().prefers(skill.branch()) ? 1 : 0));
    }

    /**
     * Backs up the data, then sends its saved tag with four server settings added so the client
     * can apply the same limits. The data is marked clean only after the packet is queued.
     */
    public static void synchronize(ServerPlayer player) {
        PlayerSkillProvider.get(player).ifPresent(data -> {
            PlayerSkillProvider.backup(player);
            var synchronizedData = data.save();
            synchronizedData.putInt("ServerMaximumSkillRank", ModConfig.MAX_SKILL_RANK.get());
            synchronizedData.putBoolean("ServerAllowAllBranches", ModConfig.ALLOW_ALL_BRANCHES.get());
            synchronizedData.putInt("ServerResetCost", ModConfig.RESET_COST.get());
            synchronizedData.putDouble("ServerCooldownMultiplier", ModConfig.COOLDOWN_MULTIPLIER.get());

            NetworkHandler.CHANNEL.send(
                    new SyncSkillDataPacket(synchronizedData),
                    PacketDistributor.PLAYER.with(player));
            data.markProgressClean();
        });
    }

    /**
     * Sends the whole registry as one immutable list snapshot.
     */
    public static void synchronizeCatalog(ServerPlayer player) {
        NetworkHandler.CHANNEL.send(
                new SyncSkillCatalogPacket(List.copyOf(SkillRegistry.all())),
                PacketDistributor.PLAYER.with(player));
    }

    /**
     * Places one particle along the line from the eyes to the ore; an ore at the eye position is
     * skipped because its direction cannot be normalised.
     */
    private static void visibleOreMarker(ServerLevel level, ServerPlayer player, BlockPos ore, int index) {
        Vec3 eye = player.getEyePosition();
        Vec3 direction = Vec3.atCenterOf(ore).subtract(eye);
        if (direction.lengthSqr() < 1.0e-3) return;
        // The index staggers markers across four distances, 1.45, 1.67, 1.89 and 2.11 blocks, so
        // ores in similar directions do not overlap.
        Vec3 marker = eye.add(direction.normalize().scale(1.45 + index % 4 * 0.22));
        // A single particle just in front of the player's eyes, pointing towards the ore.
        level.sendParticles(ParticleTypes.END_ROD, marker.x, marker.y, marker.z,
                1, 0.015, 0.015, 0.015, 0.0);
    }

    /**
     * Vanilla ore tags cover the overworld ores, and the two nether ores are matched by block.
     */
    private static boolean isOre(BlockState state) {
        return state.is(BlockTags.COAL_ORES) || state.is(BlockTags.COPPER_ORES)
                || state.is(BlockTags.IRON_ORES) || state.is(BlockTags.GOLD_ORES)
                || state.is(BlockTags.REDSTONE_ORES) || state.is(BlockTags.LAPIS_ORES)
                || state.is(BlockTags.DIAMOND_ORES) || state.is(BlockTags.EMERALD_ORES)
                || state.is(Blocks.NETHER_QUARTZ_ORE) || state.is(Blocks.ANCIENT_DEBRIS);
    }

    /**
     * Every player-facing failure sends the message key with a false flag, so the client can show
     * it as an error.
     */
    private static ActionResult fail(ServerPlayer player, String key) {
        NetworkHandler.CHANNEL.send(new SkillActionResultPacket(false, key),
                PacketDistributor.PLAYER.with(player));
        return ActionResult.FAILURE;
    }

    /**
     * The success counterpart sends the key with a true flag.
     */
    private static ActionResult success(ServerPlayer player, String key) {
        NetworkHandler.CHANNEL.send(new SkillActionResultPacket(true, key),
                PacketDistributor.PLAYER.with(player));
        return ActionResult.SUCCESS;
    }

    /**
     * Learning plays a level-up sound and a violet burst sized by whether the skill is major;
     * activation plays a chime and the branch visual. Sounds and particles each follow their own
     * config switch.
     */
    private static void playFeedback(ServerPlayer player, SkillDefinition skill, boolean learned) {
        // Activating a transformation form plays no sound here.
        if (ModConfig.ENABLE_SOUNDS.get() && (learned || !TransformationEffects.isForm(skill))) {
            player.level().playSound(null, player.blockPosition(),
                    learned ? SoundEvents.PLAYER_LEVELUP : SoundEvents.AMETHYST_BLOCK_CHIME,
                    SoundSource.PLAYERS, 0.7F, learned ? 1.5F : 1.15F);
        }
        if (!ModConfig.ENABLE_PARTICLES.get()) return;
        if (learned) {
            sendTrail(player.level(), player.position().add(0.0, 1.0, 0.0),
                    skill.major() ? 42 : 18, 0.75F, 0.48F, 1.0F);
        } else {
            playAbilityVisual(player, skill);
        }
    }

    /**
     * Every activation draws a base ring in the branch colour, larger for major skills, and then a
     * branch-specific shape.
     */
    private static void playAbilityVisual(ServerPlayer player, SkillDefinition skill) {
        ServerLevel level = player.level();
        Vec3 feet = player.position().add(0.0, 0.12, 0.0);
        // The mask keeps only the low 24 bits, the RGB channels, for the dust colour.
        int rgb = skill.branch().color() & 0x00FFFFFF;
        sendRing(level, feet, skill.major() ? 2.4 : 1.55, skill.major() ? 32 : 24, rgb, 1.05F);
        switch (skill.branch()) {
            case STRENGTH -> {
                sendRing(level, feet.add(0.0, 0.10, 0.0), 2.8, 28, 0xFF5A19, 1.25F);
                level.sendParticles(ParticleTypes.POOF, feet.x, feet.y + 0.15, feet.z, 14, 1.0, 0.12, 1.0, 0.04);
            }
            case DEFENSE -> sendShield(level, player.position().add(0.0, 0.2, 0.0), 0x62A8FF);
            case SPEED -> {
                Vec3 backward = player.getLookAngle().scale(-0.55);
                for (int i = 0; i < 24; i++) {
                    double t = i / 23.0;
                    Vec3 point = player.position().add(0.0, 0.25 + t * 1.35, 0.0).add(backward.scale(t * 2.6));
                    sendDust(level, point, 0x5DE7FF, 0.85F);
                }
            }
            case SURVIVAL -> {
                sendSpiral(level, player.position(), 0xF0B85A, 26, 1.25, 1.8);
                level.sendParticles(ParticleTypes.HEART, player.getX(), player.getY() + 1.0, player.getZ(), 5, 0.7, 0.6, 0.7, 0.02);
            }
            case MINING -> {
                sendRing(level, feet, 2.15, 28, 0x69C8FF, 1.05F);
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, feet.x, feet.y + 0.25, feet.z, 18, 1.25, 0.25, 1.25, 0.05);
            }
            case NATURE -> {
                sendSpiral(level, player.position(), 0x63D86A, 28, 1.45, 2.0);
                level.sendParticles(ParticleTypes.HAPPY_VILLAGER, player.getX(), player.getY() + 0.6, player.getZ(), 14, 1.2, 0.7, 1.2, 0.02);
            }
            case ALCHEMY -> {
                sendSpiral(level, player.position(), 0xC85CFF, 30, 1.15, 2.2);
                level.sendParticles(ParticleTypes.WITCH, player.getX(), player.getY() + 1.0, player.getZ(), 16, 0.8, 0.9, 0.8, 0.02);
            }
            case MAGIC -> {
                sendSpiral(level, player.position(), 0x8D55FF, 36, 1.35, 2.5);
                sendRing(level, player.position().add(0.0, 1.05, 0.0), 1.1, 22, 0x62E7FF, 0.85F);
            }
            case SUMMONING -> {
                sendSpiral(level, player.position(), 0x3DE9E3, 34, 1.6, 2.1);
                level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, player.getX(), player.getY() + 0.7, player.getZ(), 12, 1.0, 0.7, 1.0, 0.015);
            }
            case DIMENSIONS -> {
                sendSpiral(level, player.position(), 0xAE4CFF, 40, 1.8, 2.6);
                level.sendParticles(ParticleTypes.PORTAL, player.getX(), player.getY() + 1.0, player.getZ(), 20, 1.25, 0.9, 1.25, 0.30);
            }
            case TECHNOLOGY -> {
                sendRing(level, feet.add(0.0, 0.35, 0.0), 1.85, 32, 0x4FE7FF, 0.90F);
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, player.getX(), player.getY() + 1.0, player.getZ(), 22, 0.9, 0.8, 0.9, 0.08);
            }
            case LEGENDARY -> {
                sendSpiral(level, player.position(), 0xFFD45A, 28, 2.0, 3.0);
                sendRing(level, player.position().add(0.0, 1.1, 0.0), 2.5, 20, 0xE35BFF, 1.30F);
                level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1.0, player.getZ(), 8, 1.2, 1.0, 1.2, 0.025);
            }
        }
    }

    /**
     * Three rings stacked 0.7 blocks apart, each 0.08 narrower than the one below, form a
     * dome-like outline.
     */
    private static void sendShield(ServerLevel level, Vec3 center, int rgb) {
        for (int layer = 0; layer < 3; layer++) sendRing(level, center.add(0.0, layer * 0.7, 0.0), 1.15 - layer * 0.08, 16, rgb, 0.9F);
    }

    /**
     * Particle counts are clamped between 8 and 48, so the divisor below is never zero.
     */
    private static void sendSpiral(ServerLevel level, Vec3 origin, int rgb, int count, double radius, double height) {
        int capped = Math.min(48, Math.max(8, count));
        for (int i = 0; i < capped; i++) {
            double t = (double) i / (capped - 1);
            // t runs from 0 to 1, and 5 pi radians is two and a half turns from bottom to top.
            double angle = t * Math.PI * 5.0;
            // The radius shrinks from full width at the bottom to 35 percent at the top, so the
            // spiral narrows as it rises.
            double currentRadius = radius * (0.35 + 0.65 * (1.0 - t));
            sendDust(level, origin.add(Math.cos(angle) * currentRadius, 0.15 + t * height, Math.sin(angle) * currentRadius), rgb, 0.9F);
        }
    }

    /**
     * Points are spaced evenly around a flat circle, with the same count clamp as the spiral.
     */
    private static void sendRing(ServerLevel level, Vec3 center, double radius, int count, int rgb, float size) {
        int capped = Math.min(48, Math.max(8, count));
        for (int i = 0; i < capped; i++) {
            double angle = Math.PI * 2.0 * i / capped;
            sendDust(level, center.add(Math.cos(angle) * radius, 0.0, Math.sin(angle) * radius), rgb, size);
        }
    }

    private static void sendDust(ServerLevel level, Vec3 point, int rgb, float size) {
        level.sendParticles(new DustParticleOptions(rgb, size), point.x, point.y, point.z, 1, 0.0, 0.0, 0.0, 0.0);
    }

    /**
     * Sends one burst of coloured dust spread about 0.7 blocks around the centre; nothing is sent
     * when particles are disabled.
     */
    private static void sendTrail(ServerLevel level, Vec3 center, int count,
                                  float r, float g, float b) {
        if (!ModConfig.ENABLE_PARTICLES.get()) return;
        // The requested count goes through AbilityScaling before sending.
        count = AbilityScaling.particleCount(count);
        // Each channel is scaled to 0 to 255 and truncated, then packed as RGB; for example 1.0,
        // 0.43 and 0.12 give 255, 109 and 30, which is 0xFF6D1E.
        int rgb = ((int) (r * 255.0F) << 16) | ((int) (g * 255.0F) << 8) | (int) (b * 255.0F);
        level.sendParticles(new DustParticleOptions(rgb, 1.15F), center.x, center.y, center.z,
                count, 0.7, 0.7, 0.7, 0.02);
    }

    /**
     * Every id built here uses the mod's namespace, as the modifier ids and the spell_echo and
     * arcane_reservoir lookups need.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("astral_skill_tree", path);
    }

    /**
     * Excludes the caster, dead entities and allies. Other players qualify only when PvP mode is
     * not DISABLED.
     */
    public static boolean canAffectHostile(ServerPlayer player, LivingEntity target) {
        return target != player && target.isAlive() && !target.isAlliedTo(player)
                && (!(target instanceof Player) || ModConfig.PVP_MODE.get() != ModConfig.PvpMode.DISABLED);
    }

    private SkillManager() {
    }

    /**
     * UNKNOWN_SKILL is returned only by unlockAdministrative; the other actions report unknown
     * skills as FAILURE with a message.
     */
    public enum ActionResult { SUCCESS, FAILURE, UNKNOWN_SKILL }
}
