/*
 * Reacts to server-side game events to apply passive skill effects, award skill experience and
 * keep each player's skill data in step with the client. Each handler narrows the event to a
 * ServerPlayer, fetches PlayerSkillData from PlayerSkillProvider and does nothing when that data
 * is absent; most changes end in SkillManager.synchronize. Damage runs in three stages that share
 * one PvP scale: attacker bonuses, then victim reductions and reactive triggers, then ability
 * damage bookkeeping. A dimension change schedules a second resync through a persistent-data
 * countdown that playerTick consumes. grantProgress turns every base reward into skill experience
 * through the configured gain rate.
 */
package com.example.astralskilltree.common.event;

import com.example.astralskilltree.common.ability.TransformationEffects;
import com.example.astralskilltree.common.advancement.AstralAdvancements;
import com.example.astralskilltree.common.config.ModConfig;
import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.player.PlayerSkillProvider;
import com.example.astralskilltree.common.player.PlayerVisualPreferences;
import com.example.astralskilltree.common.quest.ArchetypeQuestManager;
import com.example.astralskilltree.common.skill.BranchSkillMechanics;
import com.example.astralskilltree.common.skill.SkillDataReloadListener;
import com.example.astralskilltree.common.skill.SkillDefinition;
import com.example.astralskilltree.common.skill.SkillManager;
import com.example.astralskilltree.common.skill.SkillRegistry;
import com.example.astralskilltree.common.skill.WorldSkillEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.brewing.PlayerBrewedPotionEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.AdvancementEvent;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerWakeUpEvent;
import net.minecraftforge.event.entity.player.PlayerXpEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Central gameplay observers and combat rule enforcement.
 *
 * <p>PvP scaling is applied here rather than in each ability.</p>
 */
@Mod.EventBusSubscriber(modid = "astral_skill_tree")
public final class CommonEventHandler {
    /**
     * Skill ids in the astral_skill_tree namespace, checked through data.hasSkill and data.rank.
     */
    private static final Identifier IRON_SKIN = skill("iron_skin");
    private static final Identifier EXECUTIONER = skill("executioner");
    private static final Identifier WINDSTEP = skill("windstep");
    private static final Identifier NETHER_ADAPTATION = skill("nether_adaptation");
    private static final Identifier IMMORTAL_CORE = skill("immortal_core");
    private static final Identifier INVENTORY_MAGNET = skill("inventory_magnet");
    private static final Identifier CAMPFIRE_KNOWLEDGE = skill("campfire_knowledge");
    private static final Identifier REACTIVE_ARMOR = skill("reactive_armor");
    private static final Identifier LAST_STAND = skill("last_stand");
    private static final Identifier THORNS_MASTERY = skill("thorns_mastery");
    private static final Identifier CONTROLLED_EXPLOSION = skill("controlled_explosion");
    private static final Identifier NATURE_SHIELD = skill("nature_shield");
    private static final Identifier DEEP_MINER = skill("deep_miner");
    private static final Identifier MASTER_OF_DEPTHS = skill("master_of_depths");
    private static final Identifier FORAGER = skill("forager");
    private static final Identifier DIMENSIONAL_ANCHOR = skill("dimensional_anchor");
    /**
     * Persistent-data key holding the ticks left before the delayed resync; changedDimension sets
     * it to 10 and playerTick counts it down.
     */
    private static final String DIMENSION_RESYNC_TICKS = "astral_skill_tree.dimension_resync_ticks";

    @SubscribeEvent
    public static void addReloadListener(AddReloadListenerEvent event) {
        // Adds a fresh SkillDataReloadListener each time the server gathers reload listeners.
        event.addListener(new SkillDataReloadListener());
    }

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent.Post event) {
        // Client-side players are ignored, so all state changes below run on the server only.
        if (!(event.player() instanceof ServerPlayer player)) {
            return;
        }
        PlayerSkillData data = PlayerSkillProvider.get(player).orElse(null);
        if (data == null) {
            return;
        }

        // A missing key reads as 0 and skips the block. Starting from 10, nine ticks decrement it
        // to 1 and the tenth tick performs the resync.
        int pendingDimensionSync = player.getPersistentData().getInt(DIMENSION_RESYNC_TICKS).orElse(0);
        if (pendingDimensionSync > 0) {
            if (pendingDimensionSync == 1) {
                // Removing the key first makes the next tick read 0, so the resync runs once.
                player.getPersistentData().remove(DIMENSION_RESYNC_TICKS);
                // The loadout is reconciled before modifiers are reapplied and the catalog and
                // data are sent, so the client receives the settled state.
                SkillManager.reconcileAbilityLoadout(data);
                SkillManager.reapplyAttributeModifiers(player);
                SkillManager.synchronizeCatalog(player);
                SkillManager.synchronize(player);
            } else {
                player.getPersistentData().putInt(DIMENSION_RESYNC_TICKS, pendingDimensionSync - 1);
            }
        }

        // The position is recorded every tick so that changedDimension can use the last spot in
        // the old dimension as the portal location.
        data.trackPosition(player.level().dimension(), player.blockPosition());
        // A true result means the transformation state changed and the client needs a sync.
        if (TransformationEffects.tick(player, data)) {
            SkillManager.synchronize(player);
        }

        // Everything below runs once per second, on tick counts divisible by 20.
        if (player.tickCount % 20 != 0) {
            return;
        }
        ArchetypeQuestManager.tickSecond(player, data);
        data.setLastRecordedLevel(player.experienceLevel);
        // Because this sits behind the 20-tick gate, the 100-tick check fires every five seconds;
        // rank 3 heals 1.5 health each time.
        if (data.hasSkill(CAMPFIRE_KNOWLEDGE) && player.tickCount % 100 == 0 && isNearCampfire(player)) {
            player.heal(0.5F * data.rank(CAMPFIRE_KNOWLEDGE));
        }
        int manaBefore = data.mana();
        WorldSkillEffects.tickSecond(player, data);
        boolean questCompleted = ArchetypeQuestManager.refresh(player, data);
        // && binds tighter than ||, so dirty progress alone triggers a sync only on 100-tick
        // multiples, while mana or quest changes sync at once.
        if (manaBefore != data.mana() || questCompleted || data.progressDirty() && player.tickCount % 100 == 0) {
            SkillManager.synchronize(player);
        }
        // Structure discovery runs every 200 ticks, about every ten seconds.
        if (player.tickCount % 200 == 0) {
            discoverStructures(player, data);
        }
    }

    @SubscribeEvent
    public static void experienceChanged(PlayerXpEvent.XpChange event) {
        // Zero or negative experience changes earn nothing and are skipped.
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getAmount() <= 0) {
            return;
        }
        PlayerSkillProvider.get(player).ifPresent(data -> {
            // The raw experience amount is the base reward; the client is synced only when at
            // least one skill point results.
            if (grantProgress(player, data, event.getAmount())) {
                SkillManager.synchronize(player);
            }
        });
    }

    @SubscribeEvent
    public static void advancement(AdvancementEvent.AdvancementEarnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        PlayerSkillProvider.get(player).ifPresent(data -> {
            Identifier advancementId = event.getAdvancement().id();
            // Only a true result from recordAdvancement leads to the 25-point reward below, so
            // repeats of an advancement pay nothing.
            boolean firstCompletion = data.recordAdvancement(advancementId);
            // The dragon advancement also records the boss, whether or not this is its first
            // completion.
            if (advancementId.equals(Identifier.fromNamespaceAndPath("minecraft", "end/kill_dragon"))) {
                data.recordBoss("minecraft:ender_dragon");
            }
            if (firstCompletion) {
                grantProgress(player, data, 25);
                // Sync follows any first completion, even one that earned no skill point, because
                // the advancement record changed.
                SkillManager.synchronize(player);
            }
        });
    }

    @SubscribeEvent
    public static void changedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        PlayerSkillProvider.get(player).ifPresent(data -> {
            // If the old level cannot be found, both times are equal, so the timers are rebased by
            // zero.
            ServerLevel previousLevel = player.level().getServer().getLevel(event.getFrom());
            long currentGameTime = player.level().getGameTime();
            long previousGameTime = previousLevel == null ? currentGameTime : previousLevel.getGameTime();
            data.rebaseDimensionTimers(previousGameTime, currentGameTime);
            if (!ModConfig.KEEP_ON_DIMENSION_CHANGE.get()) {
                data.clearTransformation();
            }
            // A portal is recorded only when the last tracked position belongs to the departure
            // dimension.
            if (data.trackedDimension() != null && data.trackedDimension().equals(event.getFrom()) && data.trackedPosition() != null) {
                data.recordPortal(event.getFrom(), data.trackedPosition());
            }
            boolean firstVisit = data.visitDimension(event.getTo());
            if (firstVisit) {
                grantProgress(player, data, 50);
            }
            if (data.hasSkill(DIMENSIONAL_ANCHOR)) {
                player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 160, Math.min(2, data.rank(DIMENSIONAL_ANCHOR) - 1), false, true, true));
                player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 160, 0, false, true, true));
            }
            // Tracking restarts at the arrival point so later portal records use the new
            // dimension.
            data.trackPosition(event.getTo(), player.blockPosition());
            BranchSkillMechanics.changedDimension(player, data);
            ArchetypeQuestManager.refresh(player, data);
            SkillManager.reconcileAbilityLoadout(data);
            SkillManager.reapplyAttributeModifiers(player);
            SkillManager.synchronize(player);
            // Schedules a second full resync, performed by playerTick a few ticks later.
            player.getPersistentData().putInt(DIMENSION_RESYNC_TICKS, 10);
        });
    }

    @SubscribeEvent
    public static void incomingDamage(LivingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        // PvP means a player victim and a player source entity; every other hit keeps a scale of
        // 1.
        boolean pvp = victim instanceof Player && event.getSource().getEntity() instanceof Player;
        // The config mode sets the PvP scale: FULL keeps 1, REDUCED halves skill effects and
        // DISABLED zeroes them.
        float pvpScale = !pvp ? 1.0F : switch (ModConfig.PVP_MODE.get()) {
            case FULL -> 1.0F;
            case REDUCED -> 0.5F;
            case DISABLED -> 0.0F;
        };

        if (event.getSource().getEntity() instanceof ServerPlayer attacker) {
            PlayerSkillProvider.get(attacker).ifPresent(data -> {
                // Only damage dealt while an ability is executing is scaled here; ordinary player
                // hits keep their amount.
                if (pvp && data.isExecutingAbility()) {
                    event.setAmount(event.getAmount() * pvpScale);
                }
                // Executioner applies at or below 30 percent victim health, adding 12 percent per
                // rank times the PvP scale: rank 2 gives ×1.24 against mobs and ×1.12 under
                // REDUCED PvP.
                if (data.hasSkill(EXECUTIONER) && victim.getHealth() / victim.getMaxHealth() <= 0.30F) {
                    event.setAmount(event.getAmount() * (1.0F + 0.12F * data.rank(EXECUTIONER) * pvpScale));
                }
                WorldSkillEffects.modifyDamage(event, attacker, data, victim, pvpScale);
            });
        }
        if (victim instanceof ServerPlayer player) {
            PlayerSkillProvider.get(player).ifPresent(data -> {
                // Captured after the attacker stage, so the mitigation statistic counts
                // victim-side reductions only.
                float incomingAmount = event.getAmount();
                // Reductions add up before being applied: Iron Skin 3 (0.15) plus Windstep 2 on a
                // fall (0.36) leaves 0.49, so a 10-damage fall becomes 4.9; under DISABLED PvP the
                // scale of 0 cancels every reduction.
                float multiplier = 1.0F;
                if (data.hasSkill(IRON_SKIN) && !event.getSource().is(DamageTypeTags.BYPASSES_ARMOR)) {
                    multiplier -= 0.05F * data.rank(IRON_SKIN);
                }
                if (data.hasSkill(WINDSTEP) && event.getSource().is(DamageTypeTags.IS_FALL)) {
                    multiplier -= 0.18F * data.rank(WINDSTEP);
                }
                if (data.hasSkill(NETHER_ADAPTATION) && event.getSource().is(DamageTypeTags.IS_FIRE)) {
                    multiplier -= 0.15F * data.rank(NETHER_ADAPTATION);
                }
                if (data.hasSkill(CONTROLLED_EXPLOSION) && event.getSource().is(DamageTypeTags.IS_EXPLOSION)) {
                    multiplier -= 0.12F * data.rank(CONTROLLED_EXPLOSION);
                }
                if (data.hasSkill(NATURE_SHIELD) && player.level().getBiome(player.blockPosition()).is(BiomeTags.IS_FOREST)) {
                    multiplier -= 0.05F * data.rank(NATURE_SHIELD);
                }
                // A defense bonus must never make a player invulnerable. The lower bound therefore
                // preserves at least one fifth of the incoming hit after all passive reductions.
                event.setAmount(event.getAmount() * Math.max(0.2F, 1.0F - (1.0F - multiplier) * pvpScale));

                long now = player.level().getGameTime();
                // Reactive Armor needs a hit of at least 6 after reductions; rank 2 raises
                // absorption to at least 7, and the cooldown is 600 ticks times the cooldown
                // multiplier.
                if (pvpScale > 0.0F && data.hasSkill(REACTIVE_ARMOR) && event.getAmount() >= 6.0F && !data.isOnCooldown(REACTIVE_ARMOR, now)) {
                    player.setAbsorptionAmount(Math.max(player.getAbsorptionAmount(), (3.0F + 2.0F * data.rank(REACTIVE_ARMOR)) * pvpScale));
                    data.setCooldown(REACTIVE_ARMOR, now + Math.round(600.0 * ModConfig.COOLDOWN_MULTIPLIER.get()));
                    SkillManager.synchronize(player);
                }
                // Last Stand checks health after this hit against a quarter of max health; its
                // Resistance amplifier is min(2, rank), and under REDUCED PvP the 160-tick
                // duration becomes 80.
                if (pvpScale > 0.0F && data.hasSkill(LAST_STAND) && player.getHealth() - event.getAmount() <= player.getMaxHealth() * 0.25F && !data.isOnCooldown(LAST_STAND, now)) {
                    player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, Math.round(160.0F * pvpScale), Math.min(2, data.rank(LAST_STAND)), false, true, true));
                    data.setCooldown(LAST_STAND, now + Math.round(2_400.0 * ModConfig.COOLDOWN_MULTIPLIER.get()));
                    SkillManager.synchronize(player);
                }
                // Thorns returns 8 percent of the final hit per rank, scaled, with a floor of 1
                // damage; sources tagged to avoid guardian thorns are skipped.
                if (pvpScale > 0.0F && data.hasSkill(THORNS_MASTERY) && !event.getSource().is(DamageTypeTags.AVOIDS_GUARDIAN_THORNS)) {
                    // The attacker != player check keeps self-inflicted hits from reflecting back
                    // onto the victim.
                    if (event.getSource().getEntity() instanceof LivingEntity attacker && attacker != player) {
                        attacker.hurtServer(player.level(), player.damageSources().thorns(player), Math.max(1.0F, event.getAmount() * 0.08F * data.rank(THORNS_MASTERY) * pvpScale));
                        attacker.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 50, 0, false, true, true));
                    }
                }
                WorldSkillEffects.protectPlayer(event, player, data, pvpScale);
                // Mitigation is measured after protectPlayer and stored in thousandths, so 2.345
                // damage saved adds 2345.
                float mitigated = Math.max(0.0F, incomingAmount - event.getAmount());
                if (mitigated > 0.0F) {
                    data.addStatistic("damage_mitigated_milli", Math.round(mitigated * 1_000.0F));
                }
                // Fully negated hits do not count as damage taken.
                if (event.getAmount() > 0.0F) {
                    data.recordDamageTaken(player.level().getGameTime());
                }
            });
        }
        // This runs last so ability credit reflects the amount left after every victim-side
        // change.
        if (event.getSource().getEntity() instanceof ServerPlayer abilityAttacker && event.getAmount() > 0.0F) {
            PlayerSkillProvider.get(abilityAttacker).ifPresent(data -> {
                if (data.isExecutingAbility()) {
                    // Credit is capped at what the victim could lose: 15 damage against 4 health
                    // and 2 absorption counts as 6.
                    float actual = Math.min(event.getAmount(), victim.getHealth() + victim.getAbsorptionAmount());
                    data.recordAbilityDamage(actual);
                }
            });
        }
    }

    @SubscribeEvent
    public static void breakSpeed(PlayerEvent.BreakSpeed event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        PlayerSkillProvider.get(player).ifPresent(data -> {
            float multiplier = 1.0F;
            // The broken block's Y is used when the event has a position; otherwise the player's
            // own Y stands in.
            int y = event.getPosition().map(pos -> pos.getY()).orElse(player.blockPosition().getY());
            // Bonuses stack: at Y -40, Deep Miner 2 and Master of Depths 1 give 1 + 0.30 + 0.20 =
            // 1.5 times the speed.
            if (y < 0 && data.hasSkill(DEEP_MINER)) {
                multiplier += 0.15F * data.rank(DEEP_MINER);
            }
            if (y < -32 && data.hasSkill(MASTER_OF_DEPTHS)) {
                multiplier += 0.20F * data.rank(MASTER_OF_DEPTHS);
            }
            // Each ranked skill with a registry definition whose effect type is mining_speed adds
            // its amount, defaulting to 0.05, per rank; unknown ids are skipped.
            for (var entry : data.ranks().entrySet()) {
                SkillDefinition definition = SkillRegistry.get(entry.getKey());
                if (definition != null && definition.effect().type().equals("mining_speed")) {
                    multiplier += (float) (definition.effect().value("amount", 0.05) * entry.getValue());
                }
            }
            event.setNewSpeed(event.getOriginalSpeed() * multiplier);
        });
    }

    @SubscribeEvent
    public static void forage(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        PlayerSkillProvider.get(player).ifPresent(data -> {
            // Every broken block counts toward blocks_mined, whether or not any skill applies.
            data.addStatistic("blocks_mined", 1L);
            int manaBefore = data.mana();
            if (event.getState().getBlock() instanceof CropBlock) {
                int rank = data.rank(FORAGER);
                // nextFloat is below 1, so the seed chance is 12 percent per rank and becomes
                // certain from rank 9 upward.
                if (rank > 0 && player.getRandom().nextFloat() < 0.12F * rank) {
                    SkillManager.giveOrDrop(player, Items.WHEAT_SEEDS.getDefaultInstance());
                }
            }
            WorldSkillEffects.blockBroken(event, player, data);
            // Sync is sent only when a world effect changed mana.
            if (manaBefore != data.mana()) {
                SkillManager.synchronize(player);
            }
        });
    }

    @SubscribeEvent
    public static void itemUseStart(LivingEntityUseItemEvent.Start event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        PlayerSkillProvider.get(player).ifPresent(data -> WorldSkillEffects.startedUsingItem(event, player, data));
    }

    @SubscribeEvent
    public static void itemUseFinish(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        PlayerSkillProvider.get(player).ifPresent(data -> {
            WorldSkillEffects.finishedUsingItem(event, player, data);
            // Only the plain potion item counts here.
            if (event.getItem().is(Items.POTION)) {
                data.addStatistic("potions_consumed", 1L);
            }
        });
    }

    @SubscribeEvent
    public static void brewedPotion(PlayerBrewedPotionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        PlayerSkillProvider.get(player).ifPresent(data -> {
            WorldSkillEffects.brewedPotion(event, player, data);
            data.addStatistic("potions_brewed", 1L);
            ArchetypeQuestManager.refresh(player, data);
            // Brewing always syncs, since the statistic and quest state change on every brew.
            SkillManager.synchronize(player);
        });
    }

    @SubscribeEvent
    public static void wokeUp(PlayerWakeUpEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        PlayerSkillProvider.get(player).ifPresent(data -> WorldSkillEffects.wokeUp(event, player, data));
    }

    @SubscribeEvent
    public static void fished(ItemFishedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        PlayerSkillProvider.get(player).ifPresent(data -> WorldSkillEffects.fished(event, player, data));
    }

    @SubscribeEvent
    public static void loggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Per-player runtime state kept by these helpers is dropped by UUID, so nothing from this
        // session carries into the next login.
        WorldSkillEffects.clearRuntime(event.getEntity().getUUID());
        BranchSkillMechanics.clearRuntime(event.getEntity().getUUID());
        ArchetypeQuestManager.clearRuntime(event.getEntity().getUUID());
        PlayerVisualPreferences.clear(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void livingTick(LivingEvent.LivingTickEvent event) {
        // Only server-side mobs carrying the AstralExpires tag are checked, once per second, so
        // removal can lag the expiry by up to 20 ticks.
        if (!(event.getEntity() instanceof Mob mob) || mob.level().isClientSide() || mob.tickCount % 20 != 0
                || !mob.getPersistentData().contains("AstralExpires")) {
            return;
        }
        // An unreadable value becomes Long.MAX_VALUE, which never expires.
        long expiresAt = mob.getPersistentData().getLong("AstralExpires").orElse(Long.MAX_VALUE);
        if (expiresAt <= mob.level().getGameTime()) {
            mob.discard();
        }
    }

    @SubscribeEvent
    public static boolean livingDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer dyingPlayer) {
            // A one-element array lets the lambda report its outcome back to this method.
            boolean[] deathPrevented = {false};
            PlayerSkillProvider.get(dyingPlayer).ifPresent(data -> {
                // Immortal Core leaves the player at 1 health and starts a 7200-tick cooldown
                // scaled by the cooldown multiplier; without it the death position is recorded.
                if (data.hasSkill(IMMORTAL_CORE) && !data.isOnCooldown(IMMORTAL_CORE, dyingPlayer.level().getGameTime())) {
                    dyingPlayer.setHealth(1.0F);
                    data.setCooldown(IMMORTAL_CORE, dyingPlayer.level().getGameTime() + Math.round(7_200.0 * ModConfig.COOLDOWN_MULTIPLIER.get()));
                    deathPrevented[0] = true;
                    SkillManager.synchronize(dyingPlayer);
                } else {
                    data.recordDeath(dyingPlayer.level().dimension(), dyingPlayer.blockPosition());
                }
            });
            // The death snapshot is taken only for a death that actually happens.
            if (!deathPrevented[0]) {
                PlayerSkillProvider.captureDeathSnapshot(dyingPlayer);
            }
            // The returned flag is true only when Immortal Core kept the player alive.
            return deathPrevented[0];
        }

        ServerPlayer player = responsiblePlayer(event);
        if (player == null) {
            return false;
        }
        // Kills by a tamed animal count toward summon_kills for its owner.
        if (event.getSource().getEntity() instanceof TamableAnimal) {
            PlayerSkillProvider.get(player).ifPresent(data -> {
                data.addStatistic("summon_kills", 1L);
                ArchetypeQuestManager.refresh(player, data);
            });
        }
        LivingEntity killed = event.getEntity();
        PlayerSkillProvider.get(player).ifPresent(data -> {
            if (data.isExecutingAbility()) {
                data.recordAbilityKill();
            }
            WorldSkillEffects.mobKilled(player, data, killed);
            boolean killedBoss = killed instanceof EnderDragon || killed instanceof WitherBoss || killed instanceof Warden;
            AstralAdvancements.killed(player, data, killed, killedBoss);
            // Soul Collector owners are synced on every kill, weak ones included.
            if (data.hasSkill(skill("soul_collector"))) {
                SkillManager.synchronize(player);
            }
        });
        boolean boss = killed instanceof EnderDragon || killed instanceof WitherBoss || killed instanceof Warden;
        // A kill counts as strong for bosses or any victim with at least 50 max health; weaker
        // kills end here with no reward.
        boolean strong = boss || killed.getMaxHealth() >= 50.0F;
        if (!strong) {
            return false;
        }

        PlayerSkillProvider.get(player).ifPresent(data -> {
            // Bosses are worth 100 base progress and 4 souls; other strong kills are worth 20 and
            // 1 soul.
            grantProgress(player, data, boss ? 100 : 20);
            if (boss) {
                data.recordBoss(EntityType.getKey(killed.getType()).toString());
            }
            if (data.hasSkill(skill("soul_collector"))) {
                data.addSouls(boss ? 4 : 1);
            }
            SkillManager.synchronize(player);
        });
        return false;
    }

    /**
     * Returns the direct player killer or the ServerPlayer owner of a tamed killer, and null
     * otherwise, including kills with no source entity.
     */
    private static ServerPlayer responsiblePlayer(LivingDeathEvent event) {
        if (event.getSource().getEntity() instanceof ServerPlayer player) {
            return player;
        }
        if (event.getSource().getEntity() instanceof TamableAnimal companion && companion.getOwner() instanceof ServerPlayer owner) {
            // Kills by a tamed companion are credited to its owning player.
            return owner;
        }
        return null;
    }

    private static boolean isNearCampfire(ServerPlayer player) {
        BlockPos origin = player.blockPosition();
        // Scans the inclusive box four blocks out horizontally and two vertically, 9 by 5 by 9 =
        // 405 positions, returning at the first campfire.
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-4, -2, -4), origin.offset(4, 2, 4))) {
            if (player.level().getBlockState(pos).is(BlockTags.CAMPFIRES)) {
                return true;
            }
        }
        return false;
    }

    private static void discoverStructures(ServerPlayer player, PlayerSkillData data) {
        Registry<Structure> registry = player.level().registryAccess().lookupOrThrow(Registries.STRUCTURE);
        int gained = 0;
        // Only structures whose bounds contain the player's block position are considered.
        for (Structure structure : player.level().structureManager()
                .getAllStructuresAt(player.blockPosition()).keySet()) {
            Identifier id = registry.getKey(structure);
            // Structures with no registry id are skipped; each one newly recorded is worth 30 base
            // progress.
            if (id != null && data.discoverStructure(id)) {
                gained++;
            }
        }
        if (gained > 0) {
            grantProgress(player, data, gained * 30);
            ArchetypeQuestManager.refresh(player, data);
            SkillManager.synchronize(player);
        }
    }

    private static boolean grantProgress(ServerPlayer player, PlayerSkillData data, int baseAmount) {
        // The base is scaled and rounded, then clamped at zero: 25 at a rate of 1.5 gives 37.5,
        // which rounds to 38.
        int amount = Math.max(0, (int) Math.round(baseAmount * ModConfig.POINT_GAIN_RATE.get()));
        if (amount <= 0) {
            return false;
        }
        // The configured value is the skill experience required per skill point.
        int earned = data.addSkillExperience(amount, ModConfig.SKILL_EXPERIENCE_PER_POINT.get());
        if (earned > 0) {
            // firstPoint is called on every grant that earns a point.
            AstralAdvancements.firstPoint(player);
        }
        // The result reports earned skill points, not merely added experience.
        return earned > 0;
    }

    private static Identifier skill(String path) {
        // Builds ids in this mod's namespace for the skill constants and lookups above.
        return Identifier.fromNamespaceAndPath("astral_skill_tree", path);
    }
}
