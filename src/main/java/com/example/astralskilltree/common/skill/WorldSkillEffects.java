/*
 * Applies rank-based skill effects to players: a repeating per-player tick (mana upkeep, item
 * pull, healing, buffs, crop growth, void rescue) plus handlers for outgoing and incoming damage,
 * block breaking, item use, brewing, waking, fishing and kills. Most handlers first pass the same
 * event to BranchSkillMechanics, then read either one skill's rank or totalRanks, the sum over
 * every owned skill sharing an effect type, and scale their numbers by it. Outgoing hits keep a
 * per-attacker combo counter in COMBAT, which clearRuntime drops, and a static flag stops cleave
 * splash hits from cleaving again. Effects that set a cooldown call SkillManager.synchronize
 * afterwards.
 */
package com.example.astralskilltree.common.skill;

import com.example.astralskilltree.common.config.ModConfig;
import com.example.astralskilltree.common.player.PlayerSkillData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.brewing.PlayerBrewedPotionEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.event.entity.player.PlayerWakeUpEvent;
import net.minecraftforge.event.level.BlockEvent;

public final class WorldSkillEffects {
    /**
     * Every identifier lives in the astral_skill_tree namespace via skill(), so these must match
     * the ids the registry and PlayerSkillData use or rank lookups return nothing.
     */
    private static final Identifier GREEN_HAND = skill("green_hand");
    private static final Identifier BEAST_FRIEND = skill("beast_friend");
    private static final Identifier NOMAD = skill("nomad");
    private static final Identifier END_WALKER = skill("end_walker");
    private static final Identifier EMERGENCY_POTION = skill("emergency_potion");
    private static final Identifier SHARED_PAIN = skill("shared_pain");
    private static final Identifier VOID_SURVIVOR = skill("void_survivor");
    private static final Identifier BLOOD_MOMENTUM = skill("blood_momentum");
    private static final Identifier SOUL_COLLECTOR = skill("soul_collector");
    private static final Identifier EFFICIENT_BREWING = skill("efficient_brewing");
    private static final Identifier TOXICOLOGIST = skill("toxicologist");
    private static final Identifier PHILOSOPHERS_PULSE = skill("philosophers_pulse");
    private static final Identifier AUTO_SMELT = skill("auto_smelt");
    private static final Identifier WISP_COMPANION = skill("wisp_companion");
    private static final Identifier BONE_SERVANT = skill("bone_servant");
    private static final Identifier ARMY_OF_ONE = skill("army_of_one");
    private static final Identifier AFTERIMAGE = skill("afterimage");
    private static final Identifier INVENTORY_MAGNET = skill("inventory_magnet");
    /**
     * Per-attacker combo state keyed by UUID. An entry is created on the attacker's first hit in
     * modifyDamage and lives until clearRuntime removes it.
     */
    private static final Map<UUID, CombatState> COMBAT = new HashMap<>();
    // Keeps cleave hits from triggering further cleaves.
    private static boolean cleaveGuard;

    /**
     * Runs the repeating effects in a fixed order. Mana is clamped and regenerated before the
     * later astral step reads it, and the void rescue runs last. Effects gated on tickCount modulo
     * some interval fire only on calls whose tick lands on a multiple of it.
     */
    public static void tickSecond(ServerPlayer player, PlayerSkillData data) {
        BranchSkillMechanics.tickSecond(player, data);
        int manaRanks = totalRanks(data, "mana_capacity");
        int maxMana = SkillManager.maximumMana(data);
        // If the cap has dropped below current mana, for example after ranks were removed, a
        // negative amount is added so mana falls back to exactly the cap.
        if (data.mana() > maxMana) {
            data.addMana(maxMana - data.mana());
        }
        // One point per call, plus one per five mana_capacity ranks, capped at six: 12 ranks gives
        // 1 + 2 = 3.
        int manaRegen = 1 + Math.min(5, manaRanks / 5);
        if (data.mana() < maxMana) {
            data.addMana(Math.min(manaRegen, maxMana - data.mana()));
        }
        int magnetRanks = totalRanks(data, "inventory_magnet");
        int coreMagnetRanks = data.rank(INVENTORY_MAGNET);
        // The radius is 3.5 blocks plus one per rank of the core skill plus 0.35 per rank of any
        // other inventory_magnet skill, capped at 12: core 2 and total 10 gives 3.5 + 2 + 8 × 0.35
        // = 8.3.
        if (magnetRanks > 0) {
            SkillManager.magnetItems(
                player,
                Math.min(12.0D, 3.5D + coreMagnetRanks + Math.max(0, magnetRanks - coreMagnetRanks) * 0.35D)
            );
        }
        // The same regeneration effect type is split by branch, so survival and nature skills
        // drive different routines.
        int survival = totalRanks(data, "regeneration", SkillBranch.SURVIVAL);
        int nature = totalRanks(data, "regeneration", SkillBranch.NATURE);
        if (survival > 0) {
            applySurvivalRhythm(player, survival);
        }
        if (nature > 0) {
            applyNatureNetwork(player, nature);
        }
        // Green hand makes 2 + 2 × rank growth attempts, but growNearbyPlants caps them at 16.
        if (data.hasSkill(GREEN_HAND) && player.tickCount % 100 == 0) {
            growNearbyPlants(player, 2 + data.rank(GREEN_HAND) * 2);
        }
        if (data.hasSkill(BEAST_FRIEND)) {
            calmAnimals(player, data.rank(BEAST_FRIEND));
        }
        // Luck and Speed last 60 ticks and are renewed every 40, so they stay up while the player
        // remains away from block entities.
        if (data.hasSkill(NOMAD) && player.tickCount % 40 == 0 && isNomadicCamp(player)) {
            player.addEffect(new MobEffectInstance(MobEffects.LUCK, 60, 0, false, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.SPEED, 60, 0, false, false, true));
        }
        int alchemy = totalRanks(data, "potion_mastery");
        // The cleanse interval shrinks by 8 ticks per potion_mastery rank with a floor of 100: 10
        // ranks gives 500 − 80 = 420.
        if (alchemy > 0 && player.tickCount % Math.max(100, 500 - alchemy * 8) == 0) {
            cleanseOneHarmfulEffect(player);
        }
        int summoning = totalRanks(data, "summon_mastery");
        if (summoning > 0) {
            empowerCompanions(player, summoning);
        }
        if (data.hasSkill(WISP_COMPANION)) {
            wispPulse(player, data.rank(WISP_COMPANION));
        }
        int dimensional = totalRanks(data, "dimensional_resistance");
        if (dimensional > 0) {
            applyDimensionalAttunement(player, dimensional);
        }
        if (data.hasSkill(END_WALKER) && player.level().dimension().equals(Level.END)) {
            player.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 40, Math.min(1, data.rank(END_WALKER) - 1), false, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 40, 0, false, false, true));
        }
        // Repair reads the same inventory_magnet total as the magnet, and needs at least 6 ranks.
        // With 6 ranks it runs on ticks divisible by 236 and repairs 1 point; at 15 ranks it
        // repairs 2.
        int technology = totalRanks(data, "inventory_magnet");
        if (technology >= 6 && player.tickCount % Math.max(80, 260 - technology * 4) == 0) {
            repairHeldTool(player, 1 + technology / 15);
        }
        int astral = totalRanks(data, "astral_power");
        // With 10 astral_power ranks the interval is 270 ticks, healing 0.5, granting up to 10
        // mana and Night Vision. The heal is capped at 3 and the interval floored at 100.
        if (astral > 0 && player.tickCount % Math.max(100, 300 - astral * 3) == 0) {
            player.heal(Math.min(3.0F, 0.25F + astral * 0.025F));
            // Mana gain is limited to the remaining headroom so this never pushes mana above the
            // cap.
            data.addMana(Math.min(astral, Math.max(0, maxMana - data.mana())));
            player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 260, 0, false, false, true));
        }
        if (ModConfig.ENABLE_PARTICLES.get() && data.hasSkill(AFTERIMAGE) && player.isSprinting()) {
            // One cloud per afterimage rank plus one, at most four, at the player's feet while
            // sprinting.
            player.level().sendParticles(
                ParticleTypes.CLOUD,
                player.getX(),
                player.getY() + 0.2D,
                player.getZ(),
                Math.min(4, data.rank(AFTERIMAGE) + 1),
                0.2D,
                0.05D,
                0.2D,
                0.01D
            );
        }
        // Runs last so it acts on the player's position after every other effect of this call.
        rescueFromVoid(player, data);
    }

    /**
     * Order matters because each multiplier applies to the amount left by the previous one,
     * starting after BranchSkillMechanics has adjusted it. Every bonus term is multiplied by
     * pvpScale before it is applied.
     */
    public static void modifyDamage(
        LivingDamageEvent event,
        ServerPlayer attacker,
        PlayerSkillData data,
        LivingEntity victim,
        float pvpScale
    ) {
        BranchSkillMechanics.modifyDamage(event, attacker, data, victim, pvpScale);
        CombatState state = COMBAT.computeIfAbsent(attacker.getUUID(), ignored -> new CombatState());
        long now = attacker.level().getGameTime();
        // Cleave splash hits run inside the guard, so they neither advance the combo nor reset the
        // timer if they come back through this method.
        if (!cleaveGuard) {
            // A hit within 45 game ticks of the previous one raises the combo by one up to 10; a
            // slower hit restarts it at 1.
            state.combo = now - state.lastAttackTick <= 45L ? Math.min(10, state.combo + 1) : 1;
            state.lastAttackTick = now;
        }
        int strengthWeb = totalRanks(data, "melee_damage");
        if (strengthWeb > 0) {
            // The bonus is combo × melee_damage ranks × 0.25%, capped at 30%: combo 4 with 20
            // ranks gives 0.2, so damage × 1.2 at full pvpScale.
            float comboBonus = Math.min(0.30F, state.combo * strengthWeb * 0.0025F);
            event.setAmount(event.getAmount() * (1.0F + comboBonus * pvpScale));
            int giantHunter = data.rank(skill("strength_node_11"));
            // Giant hunter applies only to victims with at least 40 max health and compounds on
            // the combo-boosted amount.
            if (giantHunter > 0 && victim.getMaxHealth() >= 40.0F) {
                event.setAmount(event.getAmount() * (1.0F + 0.08F * giantHunter * pvpScale));
            }
            int armorBreak = data.rank(skill("strength_node_7"));
            // Weakness needs a combo of 4, three quick hits after the first, and lasts 45 ticks
            // plus 15 per rank.
            if (armorBreak > 0 && state.combo >= 4) {
                victim.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 45 + armorBreak * 15, 0, false, true, true));
            }
            int cleave = data.rank(skill("strength_node_6"));
            // Only nearly fully charged swings cleave. The guard is set before any splash hit so
            // nested damage cannot start another cleave, and the finally block clears it even if a
            // hurt call throws.
            if (cleave > 0 && !cleaveGuard && attacker.getAttackStrengthScale(0.5F) > 0.9F) {
                cleaveGuard = true;
                try {
                    for (LivingEntity nearby : attacker.level().getEntitiesOfClass(
                        LivingEntity.class,
                        victim.getBoundingBox().inflate(2.2 + cleave * 0.3),
                        other -> other != victim && SkillManager.canAffectHostile(attacker, other)
                    )) {
                        // Each nearby hostile within 2.2 + 0.3 × rank blocks of the victim's box
                        // takes 30% of the already modified amount, as a player attack.
                        nearby.hurtServer(
                            attacker.level(),
                            attacker.damageSources().playerAttack(attacker),
                            event.getAmount() * 0.30F
                        );
                    }
                } finally {
                    cleaveGuard = false;
                }
            }
        }
        if (data.hasSkill(END_WALKER) && (victim instanceof EnderMan || victim instanceof EnderDragon)) {
            event.setAmount(event.getAmount() * (1.0F + 0.12F * data.rank(END_WALKER) * pvpScale));
        }
        // Any active effect that is not beneficial on the victim counts, whoever applied it.
        if (data.hasSkill(TOXICOLOGIST) && victim.getActiveEffects().stream().anyMatch(
            effect -> !effect.getEffect().value().isBeneficial()
        )) {
            event.setAmount(event.getAmount() * (1.0F + 0.08F * data.rank(TOXICOLOGIST) * pvpScale));
        }
    }

    /**
     * Reductions run after BranchSkillMechanics: typed resistances first, then the sprint dodge,
     * companion sharing, and finally the emergency potion, which judges lethality from the amount
     * left by the earlier steps.
     */
    public static void protectPlayer(LivingDamageEvent event, ServerPlayer player, PlayerSkillData data, float pvpScale) {
        BranchSkillMechanics.protectPlayer(event, player, data, pvpScale);
        int defenseWeb = totalRanks(data, "max_health");
        if (defenseWeb > 0) {
            // Matching tags add up. Projectile resistance with defense_node_6 at rank 3 gives
            // 0.105, so damage × 0.895. The multiplier never drops below 0.35, a 65% ceiling.
            float reduction = 0.0F;
            if (event.getSource().is(DamageTypeTags.IS_PROJECTILE)) {
                reduction += data.rank(skill("defense_node_6")) * 0.035F;
            }
            if (event.getSource().is(DamageTypeTags.WITCH_RESISTANT_TO)) {
                reduction += data.rank(skill("defense_node_8")) * 0.035F;
            }
            if (event.getSource().is(DamageTypeTags.IS_DROWNING)) {
                reduction += data.rank(skill("defense_node_7")) * 0.06F;
            }
            event.setAmount(event.getAmount() * Math.max(0.35F, 1.0F - reduction * pvpScale));
        }
        int speedWeb = totalRanks(data, "movement_speed");
        if (speedWeb > 0 && event.getSource().is(DamageTypeTags.IS_PROJECTILE)) {
            // The chance is 7% per speed_node_9 rank plus 0.2% per movement_speed rank, capped at
            // 35%, and the roll only happens while sprinting.
            float dodgeChance = Math.min(
                0.35F,
                data.rank(skill("speed_node_9")) * 0.07F + speedWeb * 0.002F
            );
            if (player.isSprinting() && player.getRandom().nextFloat() < dodgeChance * pvpScale) {
                event.setAmount(0.0F);
                if (ModConfig.ENABLE_PARTICLES.get()) {
                    player.level().sendParticles(
                        ParticleTypes.CLOUD,
                        player.getX(),
                        player.getY() + 1.0,
                        player.getZ(),
                        12,
                        0.4,
                        0.6,
                        0.4,
                        0.04
                    );
                }
            }
        }
        int sharedRank = data.rank(SHARED_PAIN);
        // The more-than-1 check also skips hits already zeroed by a dodge.
        if (sharedRank > 0 && event.getAmount() > 1.0F) {
            TamableAnimal companion = nearestOwnedCompanion(player, 12.0);
            // The companion must have more than 4 health. It takes min(45%, 12% per rank) of the
            // hit from the same source: rank 2 moves 24% of the damage.
            if (companion != null && companion.getHealth() > 4.0F) {
                float redirected = event.getAmount() * Math.min(0.45F, 0.12F * sharedRank) * pvpScale;
                event.setAmount(event.getAmount() - redirected);
                companion.hurtServer(player.level(), event.getSource(), redirected);
            }
        }
        long now = player.level().getGameTime();
        int potionRank = data.rank(EMERGENCY_POTION);
        // It triggers when health minus the incoming amount would be at or below 28% of max health
        // and the skill is off cooldown.
        if (potionRank > 0 && player.getHealth() - event.getAmount() <= player.getMaxHealth() * 0.28F
            && !data.isOnCooldown(EMERGENCY_POTION, now)) {
            // The multiplier is 0.80 − 0.10 per rank, floored at 0.45: rank 1 keeps 70% of the
            // hit, rank 4 or more keeps 45%. Regeneration's amplifier is rank − 1 capped at 2,
            // Absorption's is the rank itself.
            event.setAmount(event.getAmount() * Math.max(0.45F, 0.80F - potionRank * 0.10F));
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 160 + potionRank * 40, Math.min(2, potionRank - 1), false, true, true));
            player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 160, potionRank, false, true, true));
            // The base cooldown is 2400 ticks scaled by the configured multiplier and rounded,
            // counted from the current game time.
            data.setCooldown(EMERGENCY_POTION, now + Math.round(2_400 * ModConfig.COOLDOWN_MULTIPLIER.get()));
            SkillManager.synchronize(player);
        }
    }

    /**
     * Ore bonuses add to the normal break; the event is never cancelled, so ore drops still happen
     * alongside any smelted extra.
     */
    public static void blockBroken(BlockEvent.BreakEvent event, ServerPlayer player, PlayerSkillData data) {
        BranchSkillMechanics.blockBroken(event, player, data);
        BlockState state = event.getState();
        int miningWeb = totalRanks(data, "mining_speed");
        if (miningWeb > 0) {
            int resonance = data.rank(skill("mining_node_6"));
            if (resonance > 0 && isOre(state)) {
                event.setExpToDrop(event.getExpToDrop() + resonance);
            }
            int nourishment = data.rank(skill("mining_node_14"));
            // The food chance is 10% per mining_node_14 rank, so rank 10 or more always feeds.
            if (nourishment > 0 && isOre(state) && player.getRandom().nextFloat() < 0.10F * nourishment) {
                player.getFoodData().eat(1, 0.3F);
            }
            int echo = data.rank(skill("mining_node_8"));
            if (echo > 0 && isOre(state)) {
                revealNearbyOre(player, event.getPos(), 2 + echo);
            }
        }
        // Both auto-smelt skills add to one rank. The chance is 20% per rank capped at 85%, and
        // redstone, lapis, diamond and emerald ores never yield anything because smeltedOre
        // returns an empty stack for them.
        int autoSmeltRank = data.rank(AUTO_SMELT) + data.rank(skill("technology_node_9"));
        if (autoSmeltRank > 0 && isOre(state)
            && player.getRandom().nextFloat() < Math.min(0.85F, 0.20F * autoSmeltRank)) {
            ItemStack ingot = smeltedOre(state);
            if (!ingot.isEmpty()) {
                SkillManager.giveOrDrop(player, ingot);
            }
        }
        int techWeb = totalRanks(data, "inventory_magnet");
        if (techWeb > 0 && isOre(state)) {
            int charge = data.rank(skill("technology_node_6"));
            if (charge > 0) {
                // Mana from technology_node_6 is limited to the headroom below the current cap.
                data.addMana(Math.min(charge, Math.max(0, SkillManager.maximumMana(data) - data.mana())));
            }
        }
    }

    public static void finishedUsingItem(LivingEntityUseItemEvent.Finish event, ServerPlayer player, PlayerSkillData data) {
        BranchSkillMechanics.finishedUsingItem(event, player, data);
        // Every active effect is lengthened, not just the ones the drunk potion gave.
        if (event.getItem().is(Items.POTION)) {
            int durationRank = data.rank(EFFICIENT_BREWING) + totalRanks(data, "potion_mastery") / 5;
            if (durationRank > 0) {
                // The copy lets addEffect replace entries without iterating the live collection it
                // changes.
                for (MobEffectInstance current : new ArrayList<>(player.getActiveEffects())) {
                    // Durations grow 8% per rank and are capped at 36000 ticks: 3600 ticks at rank
                    // 2 becomes round(3600 × 1.16) = 4176.
                    int extended = Math.min(36_000, Math.round(current.getDuration() * (1.0F + 0.08F * durationRank)));
                    player.addEffect(new MobEffectInstance(current.getEffect(), extended,
                        current.getAmplifier(), current.isAmbient(), current.isVisible(), current.showIcon()));
                }
            }
        }
    }

    public static void startedUsingItem(LivingEntityUseItemEvent.Start event, ServerPlayer player, PlayerSkillData data) {
        BranchSkillMechanics.startedUsingItem(event, player, data);
        int quickUse = data.rank(skill("speed_node_11"));
        if (quickUse > 0 && event.getDuration() > 8 && event.getItem().has(DataComponents.CONSUMABLE)) {
            // Each speed_node_11 rank shortens use by 10%, floored at 6 ticks: 32 ticks at rank 2
            // becomes 26. Uses of 8 ticks or less are left alone.
            event.setDuration(Math.max(6, Math.round(event.getDuration() * (1.0F - 0.10F * quickUse))));
        }
    }

    public static void brewedPotion(PlayerBrewedPotionEvent event, ServerPlayer player, PlayerSkillData data) {
        BranchSkillMechanics.brewedPotion(event, player, data);
        // Refund rank adds one per eight potion_mastery ranks to the skill's own rank. The chance
        // is 12% per rank capped at 60%, and a coin flip picks the returned ingredient.
        int refundRank = data.rank(PHILOSOPHERS_PULSE) + totalRanks(data, "potion_mastery") / 8;
        if (refundRank > 0 && player.getRandom().nextFloat() < Math.min(0.60F, 0.12F * refundRank)) {
            SkillManager.giveOrDrop(player, new ItemStack(player.getRandom().nextBoolean() ? Items.NETHER_WART : Items.GLOWSTONE_DUST));
        }
    }

    public static void wokeUp(PlayerWakeUpEvent event, ServerPlayer player, PlayerSkillData data) {
        // Each rank heals 2 health and removes 2 damage from every damageable inventory item and
        // armor piece.
        int rest = data.rank(skill("survival_node_7"));
        if (rest > 0) {
            player.heal(2.0F * rest);
            repairEquipment(player, rest * 2);
        }
    }

    public static void fished(ItemFishedEvent event, ServerPlayer player, PlayerSkillData data) {
        int angler = data.rank(skill("survival_node_8"));
        // The chance is 15% per rank, so rank 7 always succeeds. The bonus copies only the first
        // drop and is set to one item, leaving the original stack untouched.
        if (angler > 0 && !event.getDrops().isEmpty()
            && player.getRandom().nextFloat() < 0.15F * angler) {
            ItemStack bonus = event.getDrops().get(0).copy();
            bonus.setCount(1);
            SkillManager.giveOrDrop(player, bonus);
        }
    }

    public static void mobKilled(ServerPlayer player, PlayerSkillData data, LivingEntity killed) {
        BranchSkillMechanics.mobKilled(player, data, killed);
        int momentum = data.rank(BLOOD_MOMENTUM);
        if (momentum > 0) {
            // Strength and Speed last 80 + 30 × rank ticks, with an amplifier of rank − 1 capped
            // at 1.
            player.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 80 + momentum * 30, Math.min(1, momentum - 1), false, true, true));
            player.addEffect(new MobEffectInstance(MobEffects.SPEED, 80 + momentum * 30, Math.min(1, momentum - 1), false, true, true));
        }
        int soulRank = data.rank(SOUL_COLLECTOR);
        // Soul chance is 18% per rank, capped at 75%.
        if (soulRank > 0 && player.getRandom().nextFloat() < Math.min(0.75F, 0.18F * soulRank)) {
            data.addSouls(1);
        }
        int feast = data.rank(skill("strength_node_9"));
        if (feast > 0) {
            player.getFoodData().eat(Math.min(2, feast), 0.35F);
        }
        int bulwark = data.rank(skill("defense_node_15"));
        // Bulwark needs a kill with at least 20 max health. It raises absorption to 2 per rank, at
        // most 8, and never lowers an existing larger value.
        if (bulwark > 0 && killed.getMaxHealth() >= 20.0F) {
            player.setAbsorptionAmount(Math.max(
                player.getAbsorptionAmount(),
                Math.min(8.0F, bulwark * 2.0F)
            ));
        }
    }

    public static int totalRanks(PlayerSkillData data, String effectType) {
        return totalRanks(data, effectType, null);
    }

    /**
     * Sums the ranks of every owned skill whose registered effect type equals effectType, and
     * whose branch matches when one is given; null matches any branch. Unregistered ids are
     * skipped, and no match returns 0.
     */
    public static int totalRanks(PlayerSkillData data, String effectType, SkillBranch branch) {
        int total = 0;
        for (Map.Entry<Identifier, Integer> entry : data.ranks().entrySet()) {
            SkillDefinition definition = SkillRegistry.get(entry.getKey());
            if (definition != null && definition.effect().type().equals(effectType)
                && (branch == null || definition.branch() == branch)) {
                total += entry.getValue();
            }
        }
        return total;
    }

    private static void applySurvivalRhythm(ServerPlayer player, int ranks) {
        // Needs food level 16 or more. Ten ranks heal 0.7 on ticks divisible by 220, with the heal
        // capped at 2.5 and the interval floored at 100.
        if (player.getFoodData().getFoodLevel() >= 16 && player.tickCount % Math.max(100, 260 - ranks * 4) == 0) {
            player.heal(Math.min(2.5F, 0.30F + ranks * 0.04F));
        }
        if (player.isUnderWater() && ranks >= 6) {
            // From 6 ranks, air rises by 8 + ranks per call underwater, never above the player's
            // maximum air.
            player.setAirSupply(Math.min(player.getMaxAirSupply(), player.getAirSupply() + 8 + ranks));
        }
    }

    private static void applyNatureNetwork(ServerPlayer player, int ranks) {
        // Ten ranks try two growth steps on ticks divisible by 220, with the interval floored at
        // 80.
        if (player.tickCount % Math.max(80, 260 - ranks * 4) == 0) {
            growNearbyPlants(player, 1 + ranks / 5);
        }
        if (player.level().isRainingAt(player.blockPosition()) && player.tickCount % 100 == 0) {
            // Rain healing is 0.05 per rank, capped at 2, and requires rain at the player's own
            // block.
            player.heal(Math.min(2.0F, ranks * 0.05F));
        }
    }

    private static void growNearbyPlants(ServerPlayer player, int attempts) {
        BlockPos origin = player.blockPosition();
        // Each attempt picks a random spot within 5 blocks horizontally and 2 vertically. Spots
        // may repeat, and attempts landing on non-crops or fully grown crops do nothing.
        for (int i = 0; i < Math.min(16, attempts); i++) {
            BlockPos pos = origin.offset(
                player.getRandom().nextInt(11) - 5,
                player.getRandom().nextInt(5) - 2,
                player.getRandom().nextInt(11) - 5
            );
            BlockState state = player.level().getBlockState(pos);
            // Both build permission and interaction at the position are checked before the crop is
            // advanced one age stage.
            if (player.mayBuild() && player.level().mayInteract(player, pos) && state.getBlock() instanceof CropBlock crop
                && !crop.isMaxAge(state)) {
                player.level().setBlockAndUpdate(pos, crop.getStateForAge(crop.getAge(state) + 1));
                if (ModConfig.ENABLE_PARTICLES.get()) {
                    player.level().sendParticles(
                        ParticleTypes.HAPPY_VILLAGER,
                        pos.getX() + 0.5,
                        pos.getY() + 0.7,
                        pos.getZ() + 0.5,
                        3,
                        0.2,
                        0.2,
                        0.2,
                        0.0
                    );
                }
            }
        }
    }

    private static void calmAnimals(ServerPlayer player, int rank) {
        // The box grows by 5 + 2 × rank blocks. Animals lose the player as a target on every call
        // but are healed only when their own tickCount is a multiple of 100.
        for (Animal animal : player.level().getEntitiesOfClass(
            Animal.class,
            player.getBoundingBox().inflate(5.0 + rank * 2.0)
        )) {
            if (animal.getTarget() == player) {
                animal.setTarget(null);
            }
            if (animal.tickCount % 100 == 0 && animal.getHealth() < animal.getMaxHealth()) {
                animal.heal(0.25F * rank);
            }
        }
    }

    private static void cleanseOneHarmfulEffect(ServerPlayer player) {
        // Removes only the non-beneficial effect with the shortest remaining duration; with none
        // active, nothing happens.
        player.getActiveEffects().stream()
            .filter(effect -> !effect.getEffect().value().isBeneficial())
            .min(Comparator.comparingInt(MobEffectInstance::getDuration))
            .ifPresent(effect -> player.removeEffect(effect.getEffect()));
    }

    private static void empowerCompanions(ServerPlayer player, int ranks) {
        // Owned companions within 16 blocks get 45-tick buffs. Strength's amplifier is ranks / 12
        // capped at 2 and Resistance's is ranks / 18 capped at 1, so 12 ranks gives Strength II
        // and Resistance I.
        for (TamableAnimal animal : player.level().getEntitiesOfClass(
            TamableAnimal.class,
            player.getBoundingBox().inflate(16.0),
            animal -> animal.isOwnedBy(player)
        )) {
            animal.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 45, Math.min(2, ranks / 12), false, false, true));
            animal.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 45, Math.min(1, ranks / 18), false, false, true));
        }
    }

    private static void wispPulse(ServerPlayer player, int rank) {
        // The angle comes from game time at 0.12 radians per tick, so successive calls place the
        // flame at different points on a 1.4-block circle around the player.
        double time = player.level().getGameTime() * 0.12;
        double x = player.getX() + Math.cos(time) * 1.4;
        double z = player.getZ() + Math.sin(time) * 1.4;
        if (ModConfig.ENABLE_PARTICLES.get()) {
            player.level().sendParticles(ParticleTypes.SOUL_FIRE_FLAME, x, player.getY() + 1.5, z, 1, 0.04, 0.04, 0.04, 0.0);
        }
        // The heal of 0.5 per rank only lands on ticks divisible by 200 and only when the player
        // is hurt.
        if (player.tickCount % 200 == 0 && player.getHealth() < player.getMaxHealth()) {
            player.heal(0.5F * rank);
        }
    }

    private static void applyDimensionalAttunement(ServerPlayer player, int ranks) {
        // Exactly one branch applies per dimension; outside the Nether and End, Luck needs 8 ranks
        // and its amplifier reaches 1 at 20 ranks.
        if (player.level().dimension().equals(Level.NETHER)) {
            player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 45, 0, false, false, true));
        } else if (player.level().dimension().equals(Level.END)) {
            player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 45, 0, false, false, true));
        } else if (ranks >= 8) {
            player.addEffect(new MobEffectInstance(MobEffects.LUCK, 45, Math.min(1, ranks / 20), false, false, true));
        }
    }

    private static boolean isNomadicCamp(ServerPlayer player) {
        BlockPos origin = player.blockPosition();
        // Scans an 11 × 5 × 11 box of 605 positions and fails on the first block entity found.
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-5, -2, -5), origin.offset(5, 2, 5))) {
            if (player.level().getBlockEntity(pos) != null) {
                return false;
            }
        }
        return true;
    }

    private static void repairHeldTool(ServerPlayer player, int amount) {
        ItemStack stack = player.getMainHandItem();
        if (stack.isDamageableItem() && stack.getDamageValue() > 0) {
            // Damage is reduced by the amount but clamped at 0, and undamaged or undamageable
            // stacks are skipped.
            stack.setDamageValue(Math.max(0, stack.getDamageValue() - amount));
        }
    }

    private static void repairEquipment(ServerPlayer player, int amount) {
        // Main inventory items are repaired first, then the four armor slots, each clamped at zero
        // damage.
        for (ItemStack stack : player.getInventory().getNonEquipmentItems()) {
            if (stack.isDamageableItem() && stack.getDamageValue() > 0) {
                stack.setDamageValue(Math.max(0, stack.getDamageValue() - amount));
            }
        }
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD}) {
            ItemStack stack = player.getItemBySlot(slot);
            if (stack.isDamageableItem() && stack.getDamageValue() > 0) {
                stack.setDamageValue(Math.max(0, stack.getDamageValue() - amount));
            }
        }
    }

    private static void rescueFromVoid(ServerPlayer player, PlayerSkillData data) {
        // Rescue only fires once the player is more than 12 blocks below the level's minimum Y.
        if (!data.hasSkill(VOID_SURVIVOR) || player.getY() >= player.level().getMinY() - 12) {
            return;
        }
        long now = player.level().getGameTime();
        if (data.isOnCooldown(VOID_SURVIVOR, now)) {
            return;
        }
        // The default target is the overworld at the server's respawn position. With the void
        // anchor synergy active and a recorded portal whose level still exists, the last portal
        // position is used instead.
        ServerLevel destination = player.level().getServer().overworld();
        BlockPos rescue = player.level().getServer().getRespawnData().pos();
        boolean anchoredRescue = false;
        if (SkillSynergyRegistry.active(data, SkillSynergyRegistry.VOID_ANCHOR)
            && data.lastPortalDimension() != null
            && data.lastPortalPosition() != null) {
            ServerLevel portalLevel = player.level().getServer().getLevel(data.lastPortalDimension());
            if (portalLevel != null) {
                destination = portalLevel;
                rescue = data.lastPortalPosition();
                anchoredRescue = true;
            }
        }
        // Lands at the block's horizontal center, 1.5 blocks above the stored position, keeping
        // the player's facing.
        player.teleportTo(
            destination,
            rescue.getX() + 0.5,
            rescue.getY() + 1.5,
            rescue.getZ() + 0.5,
            Set.of(),
            player.getYRot(),
            player.getXRot(),
            false
        );
        // Clearing velocity stops the fall's momentum from carrying into the landing. Resistance
        // amplifier 4 then lasts 200 ticks.
        player.setDeltaMovement(0.0, 0.0, 0.0);
        player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 200, 4, false, true, true));
        if (anchoredRescue) {
            SkillSynergyRegistry.trigger(player, data, SkillSynergyRegistry.VOID_ANCHOR);
        }
        // The cooldown is 7200 ticks scaled by the configured multiplier, and synchronize runs
        // after it is stored.
        data.setCooldown(VOID_SURVIVOR, now + Math.round(7_200 * ModConfig.COOLDOWN_MULTIPLIER.get()));
        SkillManager.synchronize(player);
    }

    private static TamableAnimal nearestOwnedCompanion(ServerPlayer player, double radius) {
        // Searches a box grown by radius, so corner companions slightly beyond that distance can
        // still count. The closest by squared distance wins, or null if the player owns none
        // nearby.
        return player.level().getEntitiesOfClass(
                TamableAnimal.class,
                player.getBoundingBox().inflate(radius),
                animal -> animal.isOwnedBy(player)
            ).stream()
            .min(Comparator.comparingDouble(player::distanceToSqr))
            .orElse(null);
    }

    private static void revealNearbyOre(ServerPlayer player, BlockPos center, int radius) {
        int shown = 0;
        // Scans a cube of side 2 × radius + 1: radius 3 covers 343 positions.
        for (BlockPos pos : BlockPos.betweenClosed(
            center.offset(-radius, -radius, -radius),
            center.offset(radius, radius, radius)
        )) {
            if (isOre(player.level().getBlockState(pos))) {
                if (ModConfig.ENABLE_PARTICLES.get()) {
                    player.level().sendParticles(
                        ParticleTypes.END_ROD,
                        pos.getX() + 0.5,
                        pos.getY() + 0.5,
                        pos.getZ() + 0.5,
                        1,
                        0.05,
                        0.05,
                        0.05,
                        0.0
                    );
                }
                // Ores are counted even when particles are disabled, and the scan stops at the
                // 24th one.
                if (++shown >= 24) {
                    return;
                }
            }
        }
    }

    private static boolean isOre(BlockState state) {
        return state.is(BlockTags.COAL_ORES)
            || state.is(BlockTags.COPPER_ORES)
            || state.is(BlockTags.IRON_ORES)
            || state.is(BlockTags.GOLD_ORES)
            || state.is(BlockTags.REDSTONE_ORES)
            || state.is(BlockTags.LAPIS_ORES)
            || state.is(BlockTags.DIAMOND_ORES)
            || state.is(BlockTags.EMERALD_ORES);
    }

    /**
     * Only iron, gold, copper and coal tags map to an item; any other block yields an empty stack,
     * which callers must check.
     */
    private static ItemStack smeltedOre(BlockState state) {
        if (state.is(BlockTags.IRON_ORES)) {
            return new ItemStack(Items.IRON_INGOT);
        }
        if (state.is(BlockTags.GOLD_ORES)) {
            return new ItemStack(Items.GOLD_INGOT);
        }
        if (state.is(BlockTags.COPPER_ORES)) {
            return new ItemStack(Items.COPPER_INGOT);
        }
        if (state.is(BlockTags.COAL_ORES)) {
            return new ItemStack(Items.COAL);
        }
        return ItemStack.EMPTY;
    }

    private static Identifier skill(String path) {
        return Identifier.fromNamespaceAndPath("astral_skill_tree", path);
    }

    /**
     * Dropping the entry means the player's next hit starts a fresh combo at 1.
     */
    public static void clearRuntime(UUID playerId) {
        COMBAT.remove(playerId);
    }

    /**
     * lastAttackTick holds game time; combo starts at 0 and stays between 1 and 10 once any hit is
     * recorded.
     */
    private static final class CombatState {
        private long lastAttackTick;
        private int combo;
    }

    private WorldSkillEffects() {
    }
}
