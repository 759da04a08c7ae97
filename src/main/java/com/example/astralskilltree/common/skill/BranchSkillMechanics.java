/*
 * Applies the effects of branch skill nodes: a passive pass meant to run about once a second,
 * damage and protection changes made from damage events, hooks for breaking blocks, kills, item
 * use, brewing and changing dimension, and a dispatcher for active abilities. Each effect looks up
 * the player's rank in one node, named by branch and level number, and does nothing while that
 * rank is zero. The only state held here is a per-player recall point map. `tickSecond` writes to
 * it, the legendary level 13 ability reads it, and `clearRuntime` removes entries. Shared helpers
 * find enemies, allies or owned companions in a radius and apply effects, damage, repairs or block
 * changes to them.
 */
package com.example.astralskilltree.common.skill;

import com.example.astralskilltree.common.config.ModConfig;
import com.example.astralskilltree.common.player.PlayerSkillData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.brewing.PlayerBrewedPotionEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.level.BlockEvent;

/**
 * Per-branch implementation of skill nodes. Passives run every second; actives are dispatched
 * by branch and node level.
 */
public final class BranchSkillMechanics {
    /**
     * Holds one recall point per player UUID. A concurrent map is used, so it can be read and
     * written from more than one thread. Each new point replaces the old one, and only
     * `clearRuntime` deletes an entry.
     */
    private static final Map<UUID, RecallPoint> RECALL_POINTS = new ConcurrentHashMap<>();

    private BranchSkillMechanics() {
    }

    /**
     * After this runs, the recall ability returns false for the player until `tickSecond` records
     * a new point.
     */
    public static void clearRuntime(final UUID playerId) {
        RECALL_POINTS.remove(playerId);
    }

    /**
     * Checks each passive node in turn and applies its effect when the rank is positive and its
     * condition holds. Most effects last 35 ticks, so a call every 20 ticks renews them before
     * they run out, and they fade soon after the condition stops. The constructor flags (not
     * ambient, no particles, icon shown) keep these buffs quiet. Some checks also need
     * `player.tickCount` to be a multiple of a period, so they act only on calls that land on such
     * a tick.
     */
    public static void tickSecond(final ServerPlayer player, final PlayerSkillData data) {
        final ServerLevel level = player.level();
        final long tick = level.getGameTime();

        if (rank(data, SkillBranch.STRENGTH, 10) > 0 && player.getHealth() <= player.getMaxHealth() * 0.35F) {
            player.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 35,
                    Math.min(2, rank(data, SkillBranch.STRENGTH, 10) - 1), false, false, true));
        }
        final int fortress = rank(data, SkillBranch.DEFENSE, 10);
        // Needs at least 12 armor points. Absorption is raised to 1 + rank with `Math.max`, so
        // absorption from elsewhere that is already higher is never lowered. For example, rank 2
        // tops absorption up to 3.
        if (fortress > 0 && player.getArmorValue() >= 12 && player.tickCount % 100 == 0) {
            player.setAbsorptionAmount(Math.max(player.getAbsorptionAmount(), 1.0F + fortress));
        }
        final int oath = rank(data, SkillBranch.DEFENSE, 11);
        // While the player blocks, the item in use loses `oath` points of damage on each pass.
        if (oath > 0 && player.isBlocking()) {
            repair(player.getUseItem(), oath);
        }

        final int slipstream = rank(data, SkillBranch.SPEED, 7);
        if (slipstream > 0 && player.isSprinting()) {
            player.addEffect(new MobEffectInstance(MobEffects.SPEED, 35,
                    Math.min(1, slipstream - 1), false, false, true));
            if (player.tickCount % 40 == 0) {
                // Removes min(0.35, rank × 0.08) exhaustion, but never more than the current
                // level, so exhaustion cannot go below zero. At rank 3 this removes 0.24, but only
                // 0.1 if the current exhaustion is 0.1.
                player.getFoodData().addExhaustion(-Math.min(Math.min(0.35F, slipstream * 0.08F), player.getFoodData().getExhaustionLevel()));
            }
        }
        final int reflex = rank(data, SkillBranch.SPEED, 10);
        // `Long.MIN_VALUE` means the player has not been damaged yet. Checking it first also keeps
        // `tick - lastDamageTick` from overflowing. The window is the 30 ticks after a hit. The
        // amplifier is min(2, rank), so rank 1 already gives Speed II.
        if (reflex > 0 && data.lastDamageTick() != Long.MIN_VALUE && tick - data.lastDamageTick() < 30L) {
            player.addEffect(new MobEffectInstance(MobEffects.SPEED, 35, Math.min(2, reflex), false, false, true));
        }
        // `frostwake` checks the rank again itself, so it can also be called from the Speed dash
        // ability.
        if (rank(data, SkillBranch.SPEED, 8) > 0 && player.isSprinting()) {
            frostwake(player, data);
        }

        final int adrenaline = rank(data, SkillBranch.SURVIVAL, 9);
        // Works at or below 30% health: Regeneration I, plus Speed whose level grows with rank up
        // to Speed II.
        if (adrenaline > 0 && player.getHealth() <= player.getMaxHealth() * 0.30F) {
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 35, 0, false, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.SPEED, 35,
                    Math.min(1, adrenaline - 1), false, false, true));
        }
        final int secondWind = rank(data, SkillBranch.SURVIVAL, 10);
        final Identifier secondWindId = id(SkillBranch.SURVIVAL, 10);
        // Fires at 4 food or less, outside the cooldown. It adds 4 + rank food, then starts a
        // 2,400-tick cooldown scaled by the config multiplier. The cooldown is set before
        // `synchronize`, so the synced data already includes it.
        if (secondWind > 0 && player.getFoodData().getFoodLevel() <= 4 && !data.isOnCooldown(secondWindId, tick)) {
            player.getFoodData().eat(4 + secondWind, 0.8F);
            data.setCooldown(secondWindId, tick + scaledCooldown(2_400));
            SkillManager.synchronize(player);
        }
        final int weathered = rank(data, SkillBranch.SURVIVAL, 11);
        if (weathered > 0 && level.isRainingAt(player.blockPosition())) {
            // Uses the same clamp as Slipstream, with 0.1 per rank up to 0.4, and only while rain
            // falls on the player's block.
            player.getFoodData().addExhaustion(-Math.min(Math.min(0.4F, weathered * 0.1F), player.getFoodData().getExhaustionLevel()));
        }

        final int tunnelVision = rank(data, SkillBranch.MINING, 7);
        // Works below Y 32 where the block light level is under 7. Each renewal resets Night
        // Vision to 240 ticks, so it can outlast the condition by several seconds.
        if (tunnelVision > 0 && player.getY() < 32.0 && level.getMaxLocalRawBrightness(player.blockPosition()) < 7) {
            player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 240, 0, false, false, true));
        }
        final int bedrock = rank(data, SkillBranch.MINING, 10);
        if (bedrock > 0 && player.getY() < -32.0) {
            player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 35,
                    Math.min(1, bedrock - 1), false, false, true));
        }

        final int raincaller = rank(data, SkillBranch.NATURE, 6);
        if (raincaller > 0 && level.isRainingAt(player.blockPosition())) {
            // The heal interval is max(60, 140 - 20 × rank) ticks. That is 120 ticks at rank 1, 80
            // at rank 3, and 60 from rank 4 up. Half a heart-point is healed each time it lines
            // up.
            if (player.tickCount % Math.max(60, 140 - raincaller * 20) == 0) {
                player.heal(0.5F);
            }
            // Makes `raincaller` random crop-growth attempts around the player on every pass while
            // it rains.
            growRandomCrop(player, raincaller);
        }
        final int ancientBark = rank(data, SkillBranch.NATURE, 10);
        // Works in biomes tagged as forest. Absorption is raised to the rank, again without
        // lowering a larger value.
        if (ancientBark > 0 && level.getBiome(player.blockPosition()).is(BiomeTags.IS_FOREST)
                && player.tickCount % 100 == 0) {
            player.setAbsorptionAmount(Math.max(player.getAbsorptionAmount(), ancientBark));
        }
        final int primalBond = rank(data, SkillBranch.NATURE, 9);
        if (primalBond > 0) {
            // Buffs owned companions within 18 blocks. Their Strength scales with this rank and
            // their Resistance with the player's armor.
            empowerFromEquipment(player, primalBond);
        }

        final int homunculus = rank(data, SkillBranch.ALCHEMY, 10);
        if (homunculus > 0 && player.getActiveEffects().stream()
                .anyMatch(effect -> effect.getEffect().value().isBeneficial())) {
            for (TamableAnimal animal : companions(player, 16.0)) {
                animal.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 45, 0, false, false, true));
            }
        }

        final int moonwell = rank(data, SkillBranch.MAGIC, 6);
        // `floorMod` maps the total day time into one 24,000-tick day, and stays non-negative even
        // for negative values. Ticks 13,000 to 23,000 inclusive count as night. The player also
        // needs open sky above.
        final long dayTime = Math.floorMod(level.getDayTime(), 24_000L);
        if (moonwell > 0 && dayTime >= 13_000L && dayTime <= 23_000L && level.canSeeSky(player.blockPosition())) {
            data.addMana(moonwell);
        }
        final int storm = rank(data, SkillBranch.MAGIC, 7);
        if (storm > 0 && level.isRainingAt(player.blockPosition())) {
            // Grants mana per pass equal to the rank, tripled during thunder. Rank 2 in a
            // thunderstorm gives 6.
            data.addMana(storm * (level.isThundering() ? 3 : 1));
        }

        final int spectralArmor = rank(data, SkillBranch.SUMMONING, 11);
        if (spectralArmor > 0) {
            // Uses the same companion buff as Primal Bond, so having both nodes applies it twice
            // with different ranks. The later call's Strength level is the one that stays.
            empowerFromEquipment(player, spectralArmor);
        }
        final int packTactics = rank(data, SkillBranch.SUMMONING, 7);
        if (packTactics > 0) {
            // Owned companions within 16 blocks get Strength, rank minus one, capped at level III.
            for (TamableAnimal animal : companions(player, 16.0)) {
                animal.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 45,
                        Math.min(2, packTactics - 1), false, false, true));
            }
        }
        final int vessel = rank(data, SkillBranch.SUMMONING, 10);
        if (vessel > 0) {
            for (TamableAnimal animal : companions(player, 16.0)) {
                // The amplifier equals the rank, so rank 1 already gives Health Boost II to each
                // companion.
                animal.addEffect(new MobEffectInstance(MobEffects.HEALTH_BOOST, 45, vessel, false, false, true));
            }
        }

        final int netherstride = rank(data, SkillBranch.DIMENSIONS, 6);
        // Only in the Nether: Speed that grows with rank up to Speed II, plus Fire Resistance.
        if (netherstride > 0 && player.level().dimension().equals(Level.NETHER)) {
            player.addEffect(new MobEffectInstance(MobEffects.SPEED, 35, Math.min(1, netherstride - 1), false, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 35, 0, false, false, true));
        }
        final int enderResonance = rank(data, SkillBranch.DIMENSIONS, 7);
        // Only in the End: adds mana equal to the rank on each pass.
        if (enderResonance > 0 && player.level().dimension().equals(Level.END)) {
            data.addMana(enderResonance);
        }
        final int gravity = rank(data, SkillBranch.DIMENSIONS, 11);
        // Falling faster than 0.45 blocks per tick triggers Slow Falling.
        if (gravity > 0 && player.getDeltaMovement().y < -0.45) {
            player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 35, 0, false, false, true));
        }

        final int nanites = rank(data, SkillBranch.TECHNOLOGY, 8);
        // The interval is max(20, 80 - 15 × rank) ticks: 65 at rank 1, 50 at rank 2, and 20 from
        // rank 4 up. The checks are ordered so that one mana is spent only when the held item is
        // damageable and actually damaged.
        if (nanites > 0 && data.mana() > 0 && player.tickCount % Math.max(20, 80 - nanites * 15) == 0) {
            final ItemStack tool = player.getMainHandItem();
            if (tool.isDamageableItem() && tool.getDamageValue() > 0 && data.spendMana(1)) {
                repair(tool, nanites);
            }
        }
        final int drone = rank(data, SkillBranch.TECHNOLOGY, 7);
        // The interval is max(80, 180 - 30 × rank) ticks: 150 at rank 1, 90 at rank 3, and 80 from
        // rank 4 up. It scans a radius of 4 + rank for up to 12 ores, with no chat message.
        if (drone > 0 && player.tickCount % Math.max(80, 180 - drone * 30) == 0) {
            revealOre(player, 4 + drone, 12, false);
        }
        final int quantumStorage = rank(data, SkillBranch.TECHNOLOGY, 10);
        // Compresses at most one inventory stack per firing, making up to `quantumStorage` blocks.
        if (quantumStorage > 0 && player.tickCount % 200 == 0) {
            compressOneStack(player, quantumStorage);
        }

        final int fate = rank(data, SkillBranch.LEGENDARY, 9);
        if (fate > 0) {
            player.addEffect(new MobEffectInstance(MobEffects.LUCK, 35, Math.min(2, fate - 1), false, false, true));
        }
        final int infinity = rank(data, SkillBranch.LEGENDARY, 10);
        if (infinity > 0 && player.tickCount % 100 == 0) {
            final int legendaryRanks = ranksInBranch(data, SkillBranch.LEGENDARY);
            // Absorption is 0.35 per rank spent in the whole Legendary branch, capped at 12. For
            // example, 20 ranks give 7 absorption.
            player.setAbsorptionAmount(Math.max(player.getAbsorptionAmount(), Math.min(12.0F, legendaryRanks * 0.35F)));
        }
        // Records a point only on solid ground and outside lava. The saved health is used later by
        // `recall`.
        if (rank(data, SkillBranch.LEGENDARY, 13) > 0 && player.tickCount % 100 == 0 && player.onGround() && !player.isInLava()) {
            RECALL_POINTS.put(player.getUUID(), new RecallPoint(level.dimension(), player.blockPosition(), player.getHealth()));
        }
    }

    /**
     * Runs while the player deals damage to `victim`. `pvpScale` scales Root Snare's chance and
     * the Overchannel and Celestial bonuses, but not the others. The two damage multipliers apply
     * one after the other, so they compound. Overchannel rank 2 and Celestial rank 1 at scale 1
     * give 1.16 × 1.10, about 1.276 times the damage.
     */
    public static void modifyDamage(final LivingDamageEvent event, final ServerPlayer attacker,
                                    final PlayerSkillData data, final LivingEntity victim, final float pvpScale) {
        final int rootSnare = rank(data, SkillBranch.NATURE, 7);
        // The chance is 0.08 × rank × pvpScale, so rank 3 at scale 1 gives 24%. Slowness lasts 50
        // + 20 × rank ticks, with amplifier min(3, rank).
        if (rootSnare > 0 && attacker.getRandom().nextFloat() < 0.08F * rootSnare * pvpScale) {
            victim.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 50 + rootSnare * 20,
                    Math.min(3, rootSnare), false, true, true));
        }

        final int volatileFlask = rank(data, SkillBranch.ALCHEMY, 7);
        // Fires when the victim carries any harmful effect. Poison goes to other enemies within 3
        // + rank of the victim. The victim itself is excluded.
        if (volatileFlask > 0 && victim.getActiveEffects().stream()
                .anyMatch(effect -> !effect.getEffect().value().isBeneficial())) {
            for (LivingEntity nearby : enemies(attacker.level(), attacker,
                    victim.position(), 3.0 + volatileFlask, victim)) {
                nearby.addEffect(new MobEffectInstance(MobEffects.POISON, 50 + volatileFlask * 20, 0, false, true, true));
            }
        }
        final int overchannel = rank(data, SkillBranch.MAGIC, 10);
        // Works when mana is at or below a quarter of the maximum. The quarter uses integer
        // division, so a maximum of 50 gives a threshold of 12.
        if (overchannel > 0 && data.mana() <= SkillManager.maximumMana(data) / 4) {
            event.setAmount(event.getAmount() * (1.0F + 0.08F * overchannel * pvpScale));
        }
        final int runePrison = rank(data, SkillBranch.MAGIC, 11);
        // Needs at least 10 mana but spends none. The chance is 7% per rank.
        if (runePrison > 0 && data.mana() >= 10 && attacker.getRandom().nextFloat() < 0.07F * runePrison) {
            victim.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 80, Math.min(3, runePrison), false, true, true));
            victim.addEffect(new MobEffectInstance(MobEffects.GLOWING, 80, 0, false, true, true));
        }
        final int grapple = rank(data, SkillBranch.TECHNOLOGY, 11);
        // Only pulls targets more than 3 blocks away. The pull is 0.16 × rank along the line to
        // the attacker. Its vertical part is at least 0.05, so the target is always lifted a
        // little.
        if (grapple > 0 && victim.distanceTo(attacker) > 3.0F) {
            final Vec3 pull = attacker.position().subtract(victim.position()).normalize().scale(0.16 * grapple);
            victim.push(pull.x, Math.max(0.05, pull.y), pull.z);
        }
        final int starfall = rank(data, SkillBranch.LEGENDARY, 11);
        // The chance is 6% per rank. Each other enemy within 4 blocks of the victim takes 2.5 ×
        // rank player-attack damage.
        if (starfall > 0 && attacker.getRandom().nextFloat() < 0.06F * starfall) {
            for (LivingEntity nearby : enemies(attacker.level(), attacker, victim.position(), 4.0, victim)) {
                nearby.hurtServer(attacker.level(),
                        attacker.damageSources().playerAttack(attacker), 2.5F * starfall);
            }
        }
        final int celestial = rank(data, SkillBranch.LEGENDARY, 6);
        // Applies to victims that are glowing or below 30% health. Rune Prison, Technology 13 and
        // Strength 14 add Glowing, so they set this up.
        if (celestial > 0 && (victim.isCurrentlyGlowing() || victim.getHealth() < victim.getMaxHealth() * 0.30F)) {
            event.setAmount(event.getAmount() * (1.0F + 0.10F * celestial * pvpScale));
        }
    }

    /**
     * Runs while the player takes damage. The order matters. Percentage reductions multiply in
     * sequence. Feather Circuit, Projectile Dancer or Perfect Guard can then change or cancel the
     * amount. Mana Shield and Paradox work on what remains, and Guardian Bond redirects part of
     * the final amount. Thorn Grove retaliates even when the damage has been cut to zero.
     */
    public static void protectPlayer(final LivingDamageEvent event, final ServerPlayer player,
                                     final PlayerSkillData data, final float pvpScale) {
        final int arrowWard = rank(data, SkillBranch.DEFENSE, 6);
        if (arrowWard > 0 && event.getSource().is(DamageTypeTags.IS_PROJECTILE)) {
            // The multiplier never drops below 0.55. Rank 4 at scale 1 gives 1 - 0.24 = 0.76.
            event.setAmount(event.getAmount() * Math.max(0.55F, 1.0F - arrowWard * 0.06F * pvpScale));
        }
        final int deepBreath = rank(data, SkillBranch.DEFENSE, 7);
        if (deepBreath > 0 && event.getSource().is(DamageTypeTags.IS_DROWNING)) {
            // The multiplier never drops below 0.35. Each drowning hit also gives back 20 air per
            // rank, up to the maximum air supply.
            event.setAmount(event.getAmount() * Math.max(0.35F, 1.0F - deepBreath * 0.16F));
            player.setAirSupply(Math.min(player.getMaxAirSupply(), player.getAirSupply() + 20 * deepBreath));
        }
        final int featherCircuit = rank(data, SkillBranch.SPEED, 6);
        if (featherCircuit > 0 && event.getSource().is(DamageTypeTags.IS_FALL)) {
            // The multiplier never drops below 0.35, so rank 3 gives 0.64. Landing also grants a
            // short Speed burst.
            event.setAmount(event.getAmount() * Math.max(0.35F, 1.0F - featherCircuit * 0.12F));
            player.addEffect(new MobEffectInstance(MobEffects.SPEED, 60, Math.min(2, featherCircuit - 1), false, true, true));
        }
        final int projectileDancer = rank(data, SkillBranch.SPEED, 9);
        // Only while sprinting. The chance to cancel projectile damage is rank × 8% × pvpScale.
        if (projectileDancer > 0 && player.isSprinting() && event.getSource().is(DamageTypeTags.IS_PROJECTILE)
                && player.getRandom().nextFloat() < projectileDancer * 0.08F * pvpScale) {
            event.setAmount(0.0F);
        }
        final int perfectGuard = rank(data, SkillBranch.DEFENSE, 9);
        // Counts as a perfect guard only in the first 6 ticks of raising a shield against a
        // projectile. The projectile is reversed at 1.25 + 0.1 × rank times its speed and becomes
        // the player's. `hurtMarked` flags the new motion to be sent to clients.
        if (perfectGuard > 0 && player.isBlocking() && player.getTicksUsingItem() <= 6
                && event.getSource().getDirectEntity() instanceof Projectile projectile) {
            final Vec3 reversed = projectile.getDeltaMovement().scale(-1.25 - perfectGuard * 0.1);
            projectile.setDeltaMovement(reversed);
            projectile.setOwner(player);
            projectile.hurtMarked = true;
            event.setAmount(0.0F);
        }
        final int manaShield = rank(data, SkillBranch.MAGIC, 9);
        if (manaShield > 0 && event.getAmount() > 0.0F && data.mana() > 0) {
            // The cost is the damage times the rank, rounded, at least 1, and capped at current
            // mana. Damage falls by cost / (2 + rank). With 6 damage, rank 2 and 20 mana, 12 mana
            // is spent and 3 damage removed. With only 5 mana, the reduction is 1.25.
            final int manaSpent = Math.min(data.mana(), Math.max(1, Math.round(event.getAmount() * manaShield)));
            if (data.spendMana(manaSpent)) {
                event.setAmount(Math.max(0.0F, event.getAmount() - manaSpent / (2.0F + manaShield)));
                SkillManager.synchronize(player);
            }
        }
        final int paradox = rank(data, SkillBranch.DIMENSIONS, 10);
        // Applies within 100 ticks after any ability activation. `Long.MIN_VALUE` means no ability
        // has been used yet. The multiplier never drops below 0.35.
        if (paradox > 0 && data.lastAbilityActivationTick() != Long.MIN_VALUE
                && player.level().getGameTime() - data.lastAbilityActivationTick() < 100L) {
            event.setAmount(event.getAmount() * Math.max(0.35F, 1.0F - paradox * 0.14F * pvpScale));
        }
        final int thornGrove = rank(data, SkillBranch.NATURE, 11);
        // The attacker must be a living entity other than the player. It takes 1.5 × rank thorns
        // damage and gets Slowness with amplifier equal to the rank.
        if (thornGrove > 0 && event.getSource().getEntity() instanceof LivingEntity attacker && attacker != player) {
            attacker.hurtServer(player.level(), player.damageSources().thorns(player), 1.5F * thornGrove);
            attacker.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, thornGrove, false, true, true));
        }
        final int guardianBond = rank(data, SkillBranch.SUMMONING, 9);
        // Only hits above 1 damage are shared. The first owned companion within 12 blocks that has
        // more than 3 health takes min(30%, 8% × rank) of the hit, from the same damage source. At
        // rank 2, a 10-damage hit sends 1.6 to the companion and leaves 8.4 for the player.
        if (guardianBond > 0 && event.getAmount() > 1.0F) {
            final TamableAnimal companion = companions(player, 12.0).stream()
                    .filter(animal -> animal.getHealth() > 3.0F).findFirst().orElse(null);
            if (companion != null) {
                final float redirected = event.getAmount() * Math.min(0.30F, guardianBond * 0.08F);
                event.setAmount(event.getAmount() - redirected);
                companion.hurtServer(player.level(), event.getSource(), redirected);
            }
        }
    }

    /**
     * Ore bonuses depend on `isOre`. Rations checks the crop block class instead, and accepts
     * crops at any age.
     */
    public static void blockBroken(final BlockEvent.BreakEvent event, final ServerPlayer player,
                                   final PlayerSkillData data) {
        final BlockState state = event.getState();
        final boolean ore = isOre(state);
        final int resonance = rank(data, SkillBranch.MINING, 6);
        if (ore && resonance > 0) {
            // Adds experience equal to the rank on top of what the ore already drops.
            event.setExpToDrop(event.getExpToDrop() + resonance);
        }
        final int gemcutter = rank(data, SkillBranch.MINING, 11);
        // The chance is 3.5% per rank to add one amethyst shard.
        if (ore && gemcutter > 0 && player.getRandom().nextFloat() < gemcutter * 0.035F) {
            SkillManager.giveOrDrop(player, new ItemStack(Items.AMETHYST_SHARD));
        }
        final int smelter = rank(data, SkillBranch.MINING, 9);
        // The chance is 8% per rank. Iron and gold ores give nuggets equal to the rank, copper ore
        // gives one ingot, and any other ore gives an empty stack.
        if (ore && smelter > 0 && player.getRandom().nextFloat() < smelter * 0.08F) {
            final ItemStack bonus = state.is(BlockTags.IRON_ORES) ? new ItemStack(Items.IRON_NUGGET, smelter)
                    : state.is(BlockTags.GOLD_ORES) ? new ItemStack(Items.GOLD_NUGGET, smelter)
                    : state.is(BlockTags.COPPER_ORES) ? new ItemStack(Items.COPPER_INGOT)
                    : ItemStack.EMPTY;
            SkillManager.giveOrDrop(player, bonus);
        }
        final int rations = rank(data, SkillBranch.SURVIVAL, 6);
        if (event.getState().getBlock() instanceof CropBlock && rations > 0
                && player.getRandom().nextFloat() < rations * 0.08F) {
            SkillManager.giveOrDrop(player, new ItemStack(Items.BREAD));
        }
    }

    public static void mobKilled(final ServerPlayer player, final PlayerSkillData data, final LivingEntity killed) {
        final int soulLeash = rank(data, SkillBranch.SUMMONING, 6);
        // The chance is 12% per rank, capped at 60%, which is reached at rank 5.
        if (soulLeash > 0 && player.getRandom().nextFloat() < Math.min(0.60F, soulLeash * 0.12F)) {
            data.addSouls(1);
        }
        final int phoenix = rank(data, SkillBranch.LEGENDARY, 7);
        // Works when the killed mob was burning: heals 0.75 × rank and grants 80 ticks of Fire
        // Resistance.
        if (phoenix > 0 && killed.isOnFire()) {
            player.heal(0.75F * phoenix);
            player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 80, 0, false, true, true));
        }
    }

    /**
     * Shortens any item use longer than 8 ticks by 12% per rank, rounded, but never below 5 ticks.
     * At rank 2, a 32-tick use becomes round(24.32) = 24.
     */
    public static void startedUsingItem(final LivingEntityUseItemEvent.Start event, final ServerPlayer player,
                                        final PlayerSkillData data) {
        final int quickQuaff = rank(data, SkillBranch.ALCHEMY, 11);
        if (quickQuaff > 0 && event.getDuration() > 8) {
            event.setDuration(Math.max(5, Math.round(event.getDuration() * (1.0F - quickQuaff * 0.12F))));
        }
    }

    public static void finishedUsingItem(final LivingEntityUseItemEvent.Finish event, final ServerPlayer player,
                                         final PlayerSkillData data) {
        final int residue = rank(data, SkillBranch.ALCHEMY, 9);
        // Only plain potion items count. The chance is 12% per rank, and a coin flip picks
        // redstone or glowstone dust.
        if (residue > 0 && event.getItem().is(Items.POTION) && player.getRandom().nextFloat() < residue * 0.12F) {
            SkillManager.giveOrDrop(player, new ItemStack(player.getRandom().nextBoolean()
                    ? Items.REDSTONE : Items.GLOWSTONE_DUST));
        }
    }

    public static void brewedPotion(final PlayerBrewedPotionEvent event, final ServerPlayer player,
                                    final PlayerSkillData data) {
        final int recovery = rank(data, SkillBranch.ALCHEMY, 6);
        // The chance is 10% per brewing event per rank to give one nether wart.
        if (recovery > 0 && player.getRandom().nextFloat() < recovery * 0.10F) {
            SkillManager.giveOrDrop(player, new ItemStack(Items.NETHER_WART));
        }
    }

    public static void changedDimension(final ServerPlayer player, final PlayerSkillData data) {
        final int recovery = rank(data, SkillBranch.DIMENSIONS, 9);
        if (recovery > 0) {
            player.heal(1.5F * recovery);
            // Mana is limited to the room left below the maximum, so this top-up cannot go past
            // it. At rank 2 with 5 missing mana, only 5 is added.
            data.addMana(Math.min(10 * recovery, SkillManager.maximumMana(data) - data.mana()));
        }
    }

    /**
     * Only definitions whose effect type contains "_mechanic_" are handled here. Every other
     * definition returns false at once. Each branch handler uses the node's level within its
     * branch to pick a behavior, and the player's rank in that node to scale it. Handlers return
     * true when the ability took effect. Levels without a case return false.
     */
    public static boolean activate(final ServerPlayer player, final PlayerSkillData data,
                                   final SkillDefinition definition) {
        if (!definition.effect().type().contains("_mechanic_")) {
            return false;
        }
        final int level = definition.level();
        final int rank = data.rank(definition.id());
        return switch (definition.branch()) {
            case STRENGTH -> activateStrength(player, data, level, rank);
            case DEFENSE -> activateDefense(player, data, level, rank);
            case SPEED -> activateSpeed(player, data, level, rank);
            case SURVIVAL -> activateSurvival(player, data, level, rank);
            case MINING -> activateMining(player, data, level, rank);
            case NATURE -> activateNature(player, data, level, rank);
            case ALCHEMY -> activateAlchemy(player, data, level, rank);
            case MAGIC -> activateMagic(player, data, level, rank);
            case SUMMONING -> activateSummoning(player, data, level, rank);
            case DIMENSIONS -> activateDimensions(player, data, level, rank);
            case TECHNOLOGY -> activateTechnology(player, data, level, rank);
            case LEGENDARY -> activateLegendary(player, data, level, rank);
        };
    }

    /**
     * Turns water in a square of radius `rank` one block below the player's feet into frosted ice.
     * This only happens where the player may build and interact, and where the block above is air.
     * The ice is scheduled to tick again after 80–159 ticks.
     */
    public static void frostwake(final ServerPlayer player, final PlayerSkillData data) {
        final int rank = rank(data, SkillBranch.SPEED, 8);
        if (rank <= 0) {
            return;
        }
        final BlockPos center = player.blockPosition().below();
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-rank, 0, -rank), center.offset(rank, 0, rank))) {
            if (player.mayBuild() && player.level().mayInteract(player, pos)
                    && player.level().getBlockState(pos).is(Blocks.WATER)
                    && player.level().getBlockState(pos.above()).isAir()) {
                player.level().setBlockAndUpdate(pos, Blocks.FROSTED_ICE.defaultBlockState());
                player.level().scheduleTick(pos, Blocks.FROSTED_ICE, 80 + player.getRandom().nextInt(80));
            }
        }
    }

    private static boolean activateStrength(final ServerPlayer player, final PlayerSkillData data,
                                            final int level, final int rank) {
        // Handles Strength levels 8 and 12–15. Level 12 trades a short Slowness II for Strength
        // and Absorption.
        return switch (level) {
            case 8 -> {
                buffAllies(player, 8.0, MobEffects.STRENGTH, 160, Math.min(2, rank - 1));
                weakenEnemies(player, 8.0, 120, rank);
                yield true;
            }
            case 12 -> {
                player.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 240, Math.min(3, rank), false, true, true));
                player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 240, rank + 1, false, true, true));
                player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 240, 1, false, true, true));
                yield true;
            }
            case 13 -> {
                // The horizontal dash is 1.8 times the look direction, with a fixed small lift.
                // Enemies are collected before the move is applied, so the radius of 4 + rank is
                // centered on the starting spot. Knockback gets the vector toward the player,
                // which pushes targets away from the player.
                final Vec3 look = player.getLookAngle();
                player.setDeltaMovement(look.x * 1.8, 0.2, look.z * 1.8);
                player.hurtMarked = true;
                for (LivingEntity target : enemies(player.level(), player, player.position(), 4 + rank, null)) {
                    target.igniteForSeconds(2 + rank);
                    target.knockback(0.8, player.getX() - target.getX(), player.getZ() - target.getZ());
                }
                yield true;
            }
            case 14 -> {
                // Returns false when no enemy lies near the look line within 24 blocks.
                final LivingEntity target = lookTarget(player, 24.0);
                if (target == null) {
                    yield false;
                }
                target.addEffect(new MobEffectInstance(MobEffects.GLOWING, 300, 0, false, true, true));
                target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 300, rank, false, true, true));
                yield true;
            }
            case 15 -> {
                areaDamage(player, 8 + rank, 9.0F * rank, true);
                yield true;
            }
            default -> false;
        };
    }

    private static boolean activateDefense(final ServerPlayer player, final PlayerSkillData data,
                                           final int level, final int rank) {
        // Handles Defense levels 8 and 12–15. Level 13 gives Resistance IV and Slowness V.
        return switch (level) {
            case 8 -> {
                buffAllies(player, 8.0, MobEffects.RESISTANCE, 180, Math.min(2, rank));
                yield true;
            }
            case 12 -> {
                // The radius is 10 + 2 × rank around the player's bounding box.
                repelProjectiles(player, 10 + rank * 2);
                yield true;
            }
            case 13 -> {
                player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 260, 3, false, true, true));
                player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 260, 4, false, true, true));
                yield true;
            }
            case 14 -> {
                // The radius of 8 + rank is the same for the heal and the Resistance I, so both
                // reach the same allies.
                healAllies(player, 8 + rank, 2.0F * rank);
                buffAllies(player, 8 + rank, MobEffects.RESISTANCE, 160, 0);
                yield true;
            }
            case 15 -> {
                healAllies(player, 12.0, 4.0F + rank * 2);
                buffAllies(player, 12.0, MobEffects.ABSORPTION, 300, rank + 1);
                yield true;
            }
            default -> false;
        };
    }

    private static boolean activateSpeed(final ServerPlayer player, final PlayerSkillData data,
                                         final int level, final int rank) {
        // Handles Speed levels 8 and 12–15.
        return switch (level) {
            case 8 -> {
                final Vec3 look = player.getLookAngle();
                // Dashes along the look direction with at least 0.15 upward speed. It then freezes
                // water under the player's feet if Frostwake is learned.
                player.setDeltaMovement(look.x * 1.65, Math.max(0.15, look.y * 0.4), look.z * 1.65);
                player.hurtMarked = true;
                frostwake(player, data);
                yield true;
            }
            case 12 -> {
                player.addEffect(new MobEffectInstance(MobEffects.SPEED, 260, rank + 1, false, true, true));
                player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 260, 0, false, true, true));
                yield true;
            }
            case 13 -> {
                // Launches 1.3 times along the look direction, plus 0.75 + 0.1 × rank upward.
                player.setDeltaMovement(player.getLookAngle().scale(1.30).add(0.0, 0.75 + rank * 0.10, 0.0));
                player.hurtMarked = true;
                yield true;
            }
            case 14 -> {
                player.addEffect(new MobEffectInstance(MobEffects.SPEED, 120, Math.min(4, rank + 2), false, true, true));
                player.addEffect(new MobEffectInstance(MobEffects.HASTE, 120, rank, false, true, true));
                yield true;
            }
            case 15 -> {
                final Vec3 look = player.getLookAngle();
                // Enemies are damaged around the starting position, because the new motion has not
                // moved the player yet.
                player.setDeltaMovement(look.scale(2.4 + rank * 0.25));
                player.hurtMarked = true;
                areaDamage(player, 4 + rank, 5.0F * rank, true);
                yield true;
            }
            default -> false;
        };
    }

    private static boolean activateSurvival(final ServerPlayer player, final PlayerSkillData data,
                                            final int level, final int rank) {
        // Handles Survival levels 8 and 12–15. Level 15 fully heals, fills food and grants
        // Resistance III.
        return switch (level) {
            case 8 -> {
                player.heal(3 + rank * 2);
                player.getFoodData().eat(3 + rank, 0.8F);
                yield true;
            }
            case 12 -> {
                player.addEffect(new MobEffectInstance(MobEffects.LUCK, 400, rank, false, true, true));
                player.addEffect(new MobEffectInstance(MobEffects.SPEED, 400, rank, false, true, true));
                yield true;
            }
            case 13 -> {
                // Gives 2 + rank cod in biomes tagged as ocean, and the same number of bread
                // anywhere else.
                final ItemStack reward = new ItemStack(player.level()
                        .getBiome(player.blockPosition()).is(BiomeTags.IS_OCEAN) ? Items.COD : Items.BREAD, 2 + rank);
                SkillManager.giveOrDrop(player, reward);
                yield true;
            }
            case 14 -> {
                player.getFoodData().eat(8, 1.0F);
                player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 240, rank + 1, false, true, true));
                yield true;
            }
            case 15 -> {
                player.heal(player.getMaxHealth());
                player.getFoodData().eat(20, 1.0F);
                player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 300, 2, false, true, true));
                yield true;
            }
            default -> false;
        };
    }

    private static boolean activateMining(final ServerPlayer player, final PlayerSkillData data,
                                          final int level, final int rank) {
        // Handles Mining levels 8 and 12–15. Level 8 returns false when no ore lies within a
        // radius of 6 + rank, counting up to 48.
        return switch (level) {
            case 8 -> revealOre(player, 6 + rank, 48);
            case 12 -> {
                player.addEffect(new MobEffectInstance(MobEffects.HASTE, 360, rank + 1, false, true, true));
                player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 360, rank, false, true, true));
                yield true;
            }
            case 13 -> {
                areaDamage(player, 6 + rank, 4.0F * rank, true);
                yield true;
            }
            case 14 -> {
                player.getFoodData().eat(4 + rank, 0.7F);
                // Repairs only the main-hand item, by 10 durability points per rank.
                repair(player.getMainHandItem(), 10 * rank);
                yield true;
            }
            case 15 -> {
                revealOre(player, 12, 120);
                repair(player.getMainHandItem(), 25 * rank);
                player.addEffect(new MobEffectInstance(MobEffects.HASTE, 500, 3, false, true, true));
                yield true;
            }
            default -> false;
        };
    }

    private static boolean activateNature(final ServerPlayer player, final PlayerSkillData data,
                                          final int level, final int rank) {
        // Handles Nature levels 8 and 12–15. Level 15 combines healing, Slowness V on enemies
        // within 12 blocks, and a crop burst of radius 10.
        return switch (level) {
            case 8 -> {
                // Ages up to 36 crops within 6 + rank blocks horizontally.
                growArea(player, 6 + rank, 36);
                player.addEffect(new MobEffectInstance(MobEffects.SPEED, 160, rank, false, true, true));
                yield true;
            }
            case 12 -> {
                player.addEffect(new MobEffectInstance(MobEffects.SPEED, 320, rank, false, true, true));
                player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 320, rank, false, true, true));
                yield true;
            }
            case 13 -> {
                healAllies(player, 7 + rank, 3.0F * rank);
                yield true;
            }
            case 14 -> {
                healAllies(player, 10.0, 2.0F * rank);
                growArea(player, 7, 40);
                yield true;
            }
            case 15 -> {
                healAllies(player, 12.0, 6.0F * rank);
                rootEnemies(player, 12.0, 240, 4);
                growArea(player, 10, 80);
                yield true;
            }
            default -> false;
        };
    }

    private static boolean activateAlchemy(final ServerPlayer player, final PlayerSkillData data,
                                           final int level, final int rank) {
        // Handles Alchemy levels 8 and 12–15. Level 12 pairs Strength and Speed with a short
        // Nausea.
        return switch (level) {
            case 8 -> {
                cleanseAllies(player, 7 + rank);
                yield true;
            }
            case 12 -> {
                player.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 120, rank, false, true, true));
                player.addEffect(new MobEffectInstance(MobEffects.SPEED, 120, rank, false, true, true));
                player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 80, 0, false, true, true));
                yield true;
            }
            case 13 -> {
                // Shares the caster's longest beneficial effect with allied players within 8 +
                // rank. The caster's own effect is left as it is.
                copyBeneficialEffect(player, 8 + rank);
                yield true;
            }
            case 14 -> {
                player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 260, rank, false, true, true));
                player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 260, rank, false, true, true));
                yield true;
            }
            case 15 -> {
                cleanseAllies(player, 12.0);
                healAllies(player, 12.0, 6.0F * rank);
                buffAllies(player, 12.0, MobEffects.STRENGTH, 300, rank);
                yield true;
            }
            default -> false;
        };
    }

    private static boolean activateMagic(final ServerPlayer player, final PlayerSkillData data,
                                         final int level, final int rank) {
        // Handles Magic levels 8 and 12–15. Level 8 returns false without a target in sight.
        return switch (level) {
            case 8 -> chainLightning(player, rank);
            case 12 -> {
                player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 320, rank + 1, false, true, true));
                // Mana is capped at the room left below the maximum: at most 30 × rank.
                data.addMana(Math.min(30 * rank, SkillManager.maximumMana(data) - data.mana()));
                yield true;
            }
            case 13 -> {
                // The destination is 8 + 2 × rank blocks along the look direction. The player's
                // bounding box is moved there and tested. If it would collide, the blink is
                // refused.
                final Vec3 target = player.position().add(player.getLookAngle().scale(8 + rank * 2));
                if (!player.level().noCollision(player, player.getBoundingBox().move(target.subtract(player.position())))) {
                    yield false;
                }
                player.teleportTo(target.x, target.y, target.z);
                data.addMana(8 * rank);
                yield true;
            }
            case 14 -> {
                areaDamage(player, 7 + rank, 5.0F * rank, false);
                // Unlike levels 12 and 15, this mana gain is not capped at the room left below the
                // maximum.
                data.addMana(12 * rank);
                yield true;
            }
            case 15 -> {
                // Returns 6 mana per enemy hit within 11 blocks, capped at the missing mana. A
                // blast that hits 4 enemies gives up to 24.
                final int hit = areaDamage(player, 11.0, 9.0F * rank, false);
                data.addMana(Math.min(hit * 6, SkillManager.maximumMana(data) - data.mana()));
                yield true;
            }
            default -> false;
        };
    }

    private static boolean activateSummoning(final ServerPlayer player, final PlayerSkillData data,
                                             final int level, final int rank) {
        // Handles Summoning levels 8 and 12–15. The spawning cases return false when no wolf could
        // be spawned. Level 12 reports success even then.
        return switch (level) {
            case 8 -> spawnWolves(player, 1 + rank, 700 + rank * 200);
            case 12 -> {
                player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 320, rank, false, true, true));
                spawnWolves(player, rank, 500L);
                yield true;
            }
            case 13 -> spawnWolves(player, 2 + rank * 2, 650 + rank * 150);
            case 14 -> {
                // Uses a rank 2 higher than the node rank when buffing companions, then pulls
                // companions within 18 blocks to the player.
                empowerFromEquipment(player, rank + 2);
                recallCompanions(player, 18.0);
                yield true;
            }
            case 15 -> spawnWolves(player, 5 + rank * 3, 1_200L);
            default -> false;
        };
    }

    private static boolean activateDimensions(final ServerPlayer player, final PlayerSkillData data,
                                              final int level, final int rank) {
        // Handles Dimensions levels 8 and 12–15. Level 8 saves the spot that levels 13 and 15
        // teleport back to.
        return switch (level) {
            case 8 -> {
                data.recordPortal(player.level().dimension(), player.blockPosition());
                yield true;
            }
            case 12 -> {
                player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 360, 0, false, true, true));
                player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 160, 0, false, true, true));
                yield true;
            }
            case 13 -> teleportToPortal(player, data);
            case 14 -> {
                dimensionEcho(player, rank);
                yield true;
            }
            case 15 -> teleportToPortal(player, data);
            default -> false;
        };
    }

    private static boolean activateTechnology(final ServerPlayer player, final PlayerSkillData data,
                                              final int level, final int rank) {
        // Handles Technology levels 8 and 12–15.
        return switch (level) {
            case 8 -> {
                // The main hand is repaired by 18 per rank, and each of the four armor slots by 10
                // per rank. Empty or undamaged slots are skipped inside `repair`.
                repair(player.getMainHandItem(), 18 * rank);
                for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.FEET, EquipmentSlot.LEGS,
                        EquipmentSlot.CHEST, EquipmentSlot.HEAD}) {
                    repair(player.getItemBySlot(slot), 10 * rank);
                }
                yield true;
            }
            case 12 -> {
                player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 360, rank + 1, false, true, true));
                player.addEffect(new MobEffectInstance(MobEffects.SPEED, 360, rank, false, true, true));
                player.addEffect(new MobEffectInstance(MobEffects.HASTE, 360, rank, false, true, true));
                yield true;
            }
            case 13 -> {
                final LivingEntity target = lookTarget(player, 28.0);
                if (target == null) {
                    yield false;
                }
                target.addEffect(new MobEffectInstance(MobEffects.GLOWING, 360, 0, false, true, true));
                target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 360, rank, false, true, true));
                yield true;
            }
            // Returns false when the main hand holds neither enough cobblestone nor enough rotten
            // flesh.
            case 14 -> fabricate(player, rank);
            case 15 -> {
                for (LivingEntity target : enemies(player.level(), player, player.position(), 10.0, null)) {
                    // Pulls each enemy within 10 blocks toward the player at 0.9 horizontal speed
                    // with a 0.2 lift. Loose items within 16 blocks are drawn in afterwards.
                    final Vec3 pull = player.position().subtract(target.position()).normalize().scale(0.90);
                    target.push(pull.x, 0.2, pull.z);
                }
                SkillManager.magnetItems(player, 16.0);
                yield true;
            }
            default -> false;
        };
    }

    private static boolean activateLegendary(final ServerPlayer player, final PlayerSkillData data,
                                             final int level, final int rank) {
        // Handles Legendary levels 8 and 12–15. Level 8 is chain lightning scored as two ranks
        // higher.
        return switch (level) {
            case 8 -> chainLightning(player, rank + 2);
            case 12 -> {
                player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 420, 0, false, true, true));
                player.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 420, rank + 1, false, true, true));
                player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 420, rank, false, true, true));
                yield true;
            }
            // Returns false when no recall point has been recorded or its dimension cannot be
            // found.
            case 13 -> recall(player, rank);
            case 14 -> {
                // Adds a full maximum's worth of mana, with no cap applied here. Level 15 does the
                // same.
                data.addMana(SkillManager.maximumMana(data));
                buffAllies(player, 12.0, MobEffects.LUCK, 500, rank + 1);
                yield true;
            }
            case 15 -> {
                areaDamage(player, 14.0, 12.0F * rank, true);
                healAllies(player, 14.0, 8.0F * rank);
                data.addMana(SkillManager.maximumMana(data));
                yield true;
            }
            default -> false;
        };
    }

    /**
     * Ranks at or below zero are treated by every caller as the node not being learned.
     */
    private static int rank(final PlayerSkillData data, final SkillBranch branch, final int level) {
        return data.rank(id(branch, level));
    }

    /**
     * Builds the node id as `<branch id>_node_<level>` in the "astral_skill_tree" namespace. This
     * is how node levels here map to registry entries.
     */
    private static Identifier id(final SkillBranch branch, final int level) {
        return Identifier.fromNamespaceAndPath("astral_skill_tree", branch.id() + "_node_" + level);
    }

    /**
     * Scales a base cooldown by the configured multiplier and rounds it. With a multiplier of 0.5,
     * 2,400 ticks becomes 1,200.
     */
    private static long scaledCooldown(final int ticks) {
        return Math.round(ticks * ModConfig.COOLDOWN_MULTIPLIER.get());
    }

    /**
     * Sums the ranks of every learned node that belongs to `branch`. Ids with no registry
     * definition are skipped.
     */
    private static int ranksInBranch(final PlayerSkillData data, final SkillBranch branch) {
        return data.ranks().entrySet().stream()
                .filter(entry -> {
                    final SkillDefinition definition = SkillRegistry.get(entry.getKey());
                    return definition != null && definition.branch() == branch;
                })
                .mapToInt(Map.Entry::getValue)
                .sum();
    }

    /**
     * The search area is a cube whose half-size is `radius`, so its corners reach farther than the
     * radius. `excluded` may be null, in which case nothing is excluded. `canAffectHostile`
     * decides which entities count.
     */
    private static List<LivingEntity> enemies(final ServerLevel level, final ServerPlayer player,
                                             final Vec3 center, final double radius, final LivingEntity excluded) {
        return level.getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(radius),
                target -> target != excluded && SkillManager.canAffectHostile(player, target));
    }

    /**
     * Returns the number of targets the damage was applied to, counting each one whether or not
     * the hit landed. Magic 15 converts this count into mana.
     */
    private static int areaDamage(final ServerPlayer player, final double radius, final float damage,
                                  final boolean knockback) {
        int hit = 0;
        for (LivingEntity target : enemies(player.level(), player, player.position(), radius, null)) {
            target.hurtServer(player.level(), player.damageSources().playerAttack(player), damage);
            if (knockback) {
                target.knockback(0.8, player.getX() - target.getX(), player.getZ() - target.getZ());
            }
            hit++;
        }
        return hit;
    }

    /**
     * The Weakness amplifier is rank minus one, capped at 2.
     */
    private static void weakenEnemies(final ServerPlayer player, final double radius, final int duration, final int rank) {
        for (LivingEntity target : enemies(player.level(), player, player.position(), radius, null)) {
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, duration, Math.min(2, rank - 1), false, true, true));
        }
    }

    /**
     * The amplifier is capped at 4, which is Slowness V.
     */
    private static void rootEnemies(final ServerPlayer player, final double radius, final int duration, final int amplifier) {
        for (LivingEntity target : enemies(player.level(), player, player.position(), radius, null)) {
            target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, duration, Math.min(4, amplifier), false, true, true));
        }
    }

    /**
     * Allies are players in the same level within `radius`, compared as squared distances. They
     * are either the caster or players allied to the caster. Each one gets its own effect
     * instance.
     */
    private static void buffAllies(final ServerPlayer player, final double radius, final Holder<MobEffect> effect,
                                   final int duration, final int amplifier) {
        for (ServerPlayer ally : player.level().getPlayers(candidate -> candidate.distanceToSqr(player) <= radius * radius
                && (candidate == player || player.isAlliedTo(candidate)))) {
            ally.addEffect(new MobEffectInstance(effect, duration, amplifier, false, true, true));
        }
    }

    /**
     * Uses the same ally filter as `buffAllies`, so the caster is always healed too.
     */
    private static void healAllies(final ServerPlayer player, final double radius, final float amount) {
        for (ServerPlayer ally : player.level().getPlayers(candidate -> candidate.distanceToSqr(player) <= radius * radius
                && (candidate == player || player.isAlliedTo(candidate)))) {
            ally.heal(amount);
        }
    }

    /**
     * Removes every harmful effect. The effect list is copied first, so removing an effect does
     * not change the collection being streamed.
     */
    private static void cleanseAllies(final ServerPlayer player, final double radius) {
        for (ServerPlayer ally : player.level().getPlayers(candidate -> candidate.distanceToSqr(player) <= radius * radius
                && (candidate == player || player.isAlliedTo(candidate)))) {
            new ArrayList<>(ally.getActiveEffects()).stream()
                    .filter(effect -> !effect.getEffect().value().isBeneficial())
                    .forEach(effect -> ally.removeEffect(effect.getEffect()));
        }
    }

    /**
     * Searches a cube centered halfway along the look direction, with half-size range / 2 + 2. For
     * a range of 24, that is 12 blocks ahead with a half-size of 14. Of the visible enemies, it
     * picks the one closest to the look ray. The ray point used is where that enemy's eye projects
     * onto it, clamped so it never falls behind the eye.
     */
    private static LivingEntity lookTarget(final ServerPlayer player, final double range) {
        final Vec3 start = player.getEyePosition();
        final Vec3 look = player.getLookAngle();
        return enemies(player.level(), player, start.add(look.scale(range / 2.0)), range / 2.0 + 2.0, null)
                .stream()
                .filter(player::hasLineOfSight)
                .min(Comparator.comparingDouble(target -> target.distanceToSqr(start.add(look.scale(
                        Math.max(0.0, target.getEyePosition().subtract(start).dot(look)))))))
                .orElse(null);
    }

    /**
     * Hits up to 2 + rank targets. Each deals 4 + 2 × rank damage, times 1.6 for a target in water
     * or rain. At rank 2, that is 8, or 12.8 when wet. Each jump picks the nearest unhit enemy
     * within 8 blocks of a wet target, or 5 otherwise. The chain stops early when none is found.
     * Returns false only when there is no first target.
     */
    private static boolean chainLightning(final ServerPlayer player, final int rank) {
        final LivingEntity first = lookTarget(player, 24.0);
        if (first == null) {
            return false;
        }
        LivingEntity current = first;
        final List<LivingEntity> hit = new ArrayList<>();
        for (int i = 0; i < 2 + rank && current != null; i++) {
            hit.add(current);
            final float wetBonus = current.isInWaterOrRain() ? 1.6F : 1.0F;
            current.hurtServer(player.level(), player.damageSources().playerAttack(player),
                    (4.0F + rank * 2.0F) * wetBonus);
            final Vec3 center = current.position();
            current = enemies(player.level(), player, center, current.isInWaterOrRain() ? 8.0 : 5.0, current)
                    .stream()
                    .filter(target -> !hit.contains(target))
                    .min(Comparator.comparingDouble(target -> target.distanceToSqr(center)))
                    .orElse(null);
        }
        return !hit.isEmpty();
    }

    private static void repelProjectiles(final ServerPlayer player, final double radius) {
        for (Projectile projectile : player.level().getEntitiesOfClass(Projectile.class,
                player.getBoundingBox().inflate(radius))) {
            // Sends each projectile straight away from the player's eyes. Its speed stays the
            // same, but is raised to at least 0.8. Projectiles owned by the player are moved too.
            final Vec3 away = projectile.position().subtract(player.getEyePosition()).normalize()
                    .scale(Math.max(0.8, projectile.getDeltaMovement().length()));
            projectile.setDeltaMovement(away);
            projectile.hurtMarked = true;
        }
    }

    /**
     * Reports the number of ores found to the player.
     */
    private static boolean revealOre(final ServerPlayer player, final int radius, final int limit) {
        return revealOre(player, radius, limit, true);
    }

    /**
     * Scans a box of `radius` horizontally and half of it vertically, rounded down: radius 7
     * covers ±3 in height. Each ore found can add a particle 1.45 to 2.11 blocks from the eye,
     * pointing toward it. The distance steps by 0.22 and repeats every four ores, so markers do
     * not stack. Stops once `limit` ores are counted, and returns whether any were found.
     */
    private static boolean revealOre(final ServerPlayer player, final int radius, final int limit, final boolean notify) {
        int shown = 0;
        final Vec3 eye = player.getEyePosition();
        for (BlockPos pos : BlockPos.betweenClosed(
                player.blockPosition().offset(-radius, -radius / 2, -radius),
                player.blockPosition().offset(radius, radius / 2, radius))) {
            if (!isOre(player.level().getBlockState(pos))) {
                continue;
            }
            if (ModConfig.ENABLE_PARTICLES.get()) {
                final Vec3 direction = Vec3.atCenterOf(pos).subtract(eye);
                if (direction.lengthSqr() > 0.001) {
                    final Vec3 marker = eye.add(direction.normalize().scale(1.45 + (shown % 4) * 0.22));
                    player.level().sendParticles(ParticleTypes.END_ROD,
                            marker.x, marker.y, marker.z, 1, 0.015, 0.015, 0.015, 0.0);
                }
            }
            if (++shown >= limit) {
                break;
            }
        }
        if (notify) {
            // The `true` flag shows the count in the action bar rather than in chat.
            player.displayClientMessage(Component.translatable("message.astral_skill_tree.ore_detected", shown), true);
        }
        return shown > 0;
    }

    /**
     * Ores are matched by the vanilla ore tags, plus nether quartz ore and ancient debris.
     */
    private static boolean isOre(final BlockState state) {
        return state.is(BlockTags.COAL_ORES) || state.is(BlockTags.COPPER_ORES)
                || state.is(BlockTags.IRON_ORES) || state.is(BlockTags.GOLD_ORES)
                || state.is(BlockTags.REDSTONE_ORES) || state.is(BlockTags.LAPIS_ORES)
                || state.is(BlockTags.DIAMOND_ORES) || state.is(BlockTags.EMERALD_ORES)
                || state.is(Blocks.NETHER_QUARTZ_ORE) || state.is(Blocks.ANCIENT_DEBRIS);
    }

    /**
     * Always repairs at least one point, even for a zero amount, and never past full durability.
     * Undamaged or unbreakable stacks are left untouched.
     */
    private static void repair(final ItemStack stack, final int amount) {
        if (stack.isDamageableItem() && stack.getDamageValue() > 0) {
            stack.setDamageValue(Math.max(0, stack.getDamageValue() - Math.max(1, amount)));
        }
    }

    /**
     * Each attempt picks a random block within ±4 horizontally and ±1 vertically. Eligible crops
     * grow one age step. The same crop can be picked twice in one call.
     */
    private static void growRandomCrop(final ServerPlayer player, final int attempts) {
        for (int i = 0; i < attempts; i++) {
            final BlockPos pos = player.blockPosition().offset(
                    player.getRandom().nextInt(9) - 4,
                    player.getRandom().nextInt(3) - 1,
                    player.getRandom().nextInt(9) - 4);
            final BlockState state = player.level().getBlockState(pos);
            if (player.mayBuild() && state.getBlock() instanceof CropBlock crop && !crop.isMaxAge(state)
                    && player.level().mayInteract(player, pos)) {
                player.level().setBlockAndUpdate(pos, crop.getStateForAge(crop.getAge(state) + 1));
            }
        }
    }

    /**
     * Scans ±radius horizontally and ±2 vertically. Each eligible crop gains two age steps, capped
     * at its maximum age, and the scan stops after `limit` crops.
     */
    private static void growArea(final ServerPlayer player, final int radius, final int limit) {
        int grown = 0;
        for (BlockPos pos : BlockPos.betweenClosed(player.blockPosition().offset(-radius, -2, -radius),
                player.blockPosition().offset(radius, 2, radius))) {
            final BlockState state = player.level().getBlockState(pos);
            if (player.mayBuild() && state.getBlock() instanceof CropBlock crop && !crop.isMaxAge(state)
                    && player.level().mayInteract(player, pos)) {
                player.level().setBlockAndUpdate(pos, crop.getStateForAge(Math.min(crop.getMaxAge(),
                        crop.getAge(state) + 2)));
                if (++grown >= limit) {
                    return;
                }
            }
        }
    }

    /**
     * Armor points divided by 7 give the companion Resistance level, up to 3. 20 armor gives
     * amplifier 2, which is Resistance III. Strength uses rank minus one, capped at 3. The
     * 18-block radius is the same whatever the caller.
     */
    private static void empowerFromEquipment(final ServerPlayer player, final int rank) {
        final int armor = Math.min(3, player.getArmorValue() / 7);
        for (TamableAnimal animal : player.level().getEntitiesOfClass(TamableAnimal.class,
                player.getBoundingBox().inflate(18.0), candidate -> candidate.isOwnedBy(player))) {
            animal.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 45, Math.min(3, armor), false, false, true));
            animal.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 45, Math.min(3, rank - 1), false, false, true));
        }
    }

    /**
     * Collects the player's own tamable animals within `radius` of the player's bounding box.
     */
    private static List<TamableAnimal> companions(final ServerPlayer player, final double radius) {
        return player.level().getEntitiesOfClass(TamableAnimal.class,
                player.getBoundingBox().inflate(radius), animal -> animal.isOwnedBy(player));
    }

    /**
     * Places wolves on a grid three blocks wide. The x offset is i % 3 - 1 and the z offset is i /
     * 3 - 1. The first nine fill the 3×3 area around the player, and later ones extend the rows
     * forward. Each tamed wolf stores its expiry game time under "AstralExpires". Returns true if
     * at least one wolf spawned.
     */
    private static boolean spawnWolves(final ServerPlayer player, final int count, final long lifetime) {
        int spawned = 0;
        for (int i = 0; i < count; i++) {
            final BlockPos pos = player.blockPosition().offset(i % 3 - 1, 0, i / 3 - 1);
            final Wolf wolf = EntityType.WOLF.spawn(player.level(), pos, EntitySpawnReason.MOB_SUMMONED);
            if (wolf != null) {
                wolf.setOwner(player);
                wolf.setTame(true, true);
                wolf.getPersistentData().putLong("AstralExpires", player.level().getGameTime() + lifetime);
                spawned++;
            }
        }
        return spawned > 0;
    }

    private static void recallCompanions(final ServerPlayer player, final double radius) {
        int i = 0;
        for (TamableAnimal animal : player.level().getEntitiesOfClass(TamableAnimal.class,
                player.getBoundingBox().inflate(radius), candidate -> candidate.isOwnedBy(player))) {
            // Uses the same 3×3 grid as `spawnWolves`, centered on each block.
            final BlockPos pos = player.blockPosition().offset(i % 3 - 1, 0, i / 3 - 1);
            animal.teleportTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
            i++;
        }
    }

    /**
     * Chooses the beneficial effect with the longest remaining duration, and does nothing if the
     * caster has none. Allies get it at the same amplifier, for at most 600 ticks. Unlike the
     * other ally helpers, the caster is excluded.
     */
    private static void copyBeneficialEffect(final ServerPlayer player, final double radius) {
        final MobEffectInstance effect = player.getActiveEffects().stream()
                .filter(instance -> instance.getEffect().value().isBeneficial())
                .max(Comparator.comparingInt(MobEffectInstance::getDuration))
                .orElse(null);
        if (effect == null) {
            return;
        }
        for (ServerPlayer ally : player.level().getPlayers(candidate -> candidate != player
                && candidate.distanceToSqr(player) <= radius * radius && player.isAlliedTo(candidate))) {
            ally.addEffect(new MobEffectInstance(effect.getEffect(), Math.min(600, effect.getDuration()),
                    effect.getAmplifier(), false, true, true));
        }
    }

    /**
     * Needs both a saved dimension and a saved position from Dimensions level 8. The destination
     * level must also exist. Arrival is one block above the saved block, centered, keeping the
     * player's rotation.
     */
    private static boolean teleportToPortal(final ServerPlayer player, final PlayerSkillData data) {
        if (data.lastPortalPosition() == null || data.lastPortalDimension() == null) {
            return false;
        }
        final ServerLevel destination = player.level().getServer().getLevel(data.lastPortalDimension());
        if (destination == null) {
            return false;
        }
        final BlockPos pos = data.lastPortalPosition();
        return player.teleportTo(destination, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                Set.of(), player.getYRot(), player.getXRot(), false);
    }

    /**
     * The effect depends on the dimension. In the Nether, nearby enemies burn for 3 + rank
     * seconds. In the End, they float for 40 ticks. Anywhere else, allies within 6 + rank are
     * healed.
     */
    private static void dimensionEcho(final ServerPlayer player, final int rank) {
        if (player.level().dimension().equals(Level.NETHER)) {
            for (LivingEntity target : enemies(player.level(), player, player.position(), 6 + rank, null)) {
                target.igniteForSeconds(3 + rank);
            }
        } else if (player.level().dimension().equals(Level.END)) {
            for (LivingEntity target : enemies(player.level(), player, player.position(), 6 + rank, null)) {
                target.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 40, 0, false, true, true));
            }
        } else {
            healAllies(player, 6 + rank, 2.0F * rank);
        }
    }

    /**
     * Checks only the main-hand stack. Cobblestone is tested first: 16 become rank iron ingots.
     * Otherwise 8 rotten flesh become rank leather.
     */
    private static boolean fabricate(final ServerPlayer player, final int rank) {
        final ItemStack held = player.getMainHandItem();
        if (held.is(Items.COBBLESTONE) && held.getCount() >= 16) {
            held.shrink(16);
            SkillManager.giveOrDrop(player, new ItemStack(Items.IRON_INGOT, rank));
            return true;
        }
        if (held.is(Items.ROTTEN_FLESH) && held.getCount() >= 8) {
            held.shrink(8);
            SkillManager.giveOrDrop(player, new ItemStack(Items.LEATHER, rank));
            return true;
        }
        return false;
    }

    private static void compressOneStack(final ServerPlayer player, final int rank) {
        // Maps each ingot or dust to its storage block. Each conversion uses nine items.
        final Map<Item, Item> recipes = Map.of(
                Items.IRON_INGOT, Items.IRON_BLOCK,
                Items.GOLD_INGOT, Items.GOLD_BLOCK,
                Items.COPPER_INGOT, Items.COPPER_BLOCK,
                Items.COAL, Items.COAL_BLOCK,
                Items.REDSTONE, Items.REDSTONE_BLOCK);
        // Converts only the first matching stack with nine or more items, in slot order. It makes
        // min(rank, count / 9) blocks. With 40 iron ingots at rank 3, that is 3 blocks, using 27
        // ingots and leaving 13. At rank 5 it would be 4 blocks.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            final ItemStack stack = player.getInventory().getItem(slot);
            final Item result = recipes.get(stack.getItem());
            if (result != null && stack.getCount() >= 9) {
                final int count = Math.min(rank, stack.getCount() / 9);
                stack.shrink(count * 9);
                SkillManager.giveOrDrop(player, new ItemStack(result, count));
                return;
            }
        }
    }

    /**
     * Teleports to the last recorded point, one block above it and centered. If the move succeeds,
     * health becomes the larger of the recorded health and current health + 4 × rank, capped at
     * maximum. This never lowers health. Recorded 14, current 6 and rank 2 give 14.
     */
    private static boolean recall(final ServerPlayer player, final int rank) {
        final RecallPoint point = RECALL_POINTS.get(player.getUUID());
        if (point == null) {
            return false;
        }
        final ServerLevel destination = player.level().getServer().getLevel(point.dimension());
        if (destination == null) {
            return false;
        }
        final BlockPos pos = point.position();
        final boolean moved = player.teleportTo(destination, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                Set.of(), player.getYRot(), player.getXRot(), false);
        if (moved) {
            player.setHealth(Math.min(player.getMaxHealth(), Math.max(point.health(), player.getHealth() + 4.0F * rank)));
        }
        return moved;
    }

    /**
     * Stores the dimension, the block the player stood in, and the player's health when the point
     * was recorded.
     */
    private record RecallPoint(ResourceKey<Level> dimension, BlockPos position, float health) {
    }
}
