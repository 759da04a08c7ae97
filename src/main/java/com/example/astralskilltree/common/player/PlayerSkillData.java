/*
 * Holds one player's skill-tree progress as a Forge capability. It tracks learned ranks, point and
 * experience counters, mana and souls, ability slots, cooldowns, saved builds, exploration and
 * quest records, statistics and several remembered positions. The public mutators clamp counters
 * at zero and saturate at the integer maximum instead of wrapping. Removing skills also drops the
 * matching loadout slots and transformation, and applySkillBuild drops their cooldowns as well.
 * Persistence is delegated to PlayerSkillStorage through the package-private mutable views,
 * clearForLoad and the raw setters. addSkillExperience, addStatistic and completeQuest raise
 * progressDirty until a caller invokes markProgressClean.
 */
package com.example.astralskilltree.common.player;

import com.example.astralskilltree.common.progress.AstralStatistics;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.AutoRegisterCapability;

/**
 * Forge registers this type as a capability automatically, so no separate registration call is
 * needed.
 */
@AutoRegisterCapability
public final class PlayerSkillData {
    /**
     * Valid slots are 0 to 127. ensureAbilityAssigned scans this range, and validAbilitySlot uses
     * it to gate swaps and pruning.
     */
    public static final int MAX_ABILITY_SLOTS = 128;
    /**
     * saveBuild accepts only slots 0, 1 and 2.
     */
    public static final int MAX_SAVED_BUILDS = 3;
    /**
     * recordLearned trims the history to this many of the most recent ids.
     */
    public static final int MAX_HISTORY = 12;
    /**
     * A missing key means rank 0, and setRank deletes an entry rather than storing zero or a
     * negative rank.
     */
    private final Map<Identifier, Integer> ranks = new HashMap<>();
    /**
     * Absolute game tick at which each cooldown ends. A missing entry reads as 0, which means no
     * cooldown.
     */
    private final Map<Identifier, Long> cooldowns = new HashMap<>();
    /**
     * Maps slot index to ability id. Slots can be sparse, and ensureAbilityAssigned refuses to
     * place an id that already occupies a slot.
     */
    private final Map<Integer, Identifier> abilityLoadout = new HashMap<>();
    private final Map<Integer, Map<Identifier, Integer>> savedBuilds = new HashMap<>();
    private final Deque<Identifier> learningHistory = new ArrayDeque<>();
    private final Set<String> activatedAbilityFamilies = new HashSet<>();
    private final Set<ResourceKey<Level>> visitedDimensions = new HashSet<>();
    private final Set<String> defeatedBosses = new HashSet<>();
    private final Set<Identifier> discoveredStructures = new HashSet<>();
    private final Set<Identifier> completedAdvancements = new HashSet<>();
    private final Map<String, Long> statistics = new HashMap<>();
    private final Set<String> completedQuests = new HashSet<>();
    /**
     * skillPoints is the unspent balance and spentPoints is what is tied up in ranks. totalEarned
     * is the lifetime sum from addPoints, and refunds move value between the first two without
     * touching it.
     */
    private int skillPoints;
    private int totalEarned;
    private int spentPoints;
    private int skillExperience;
    /**
     * Starts at 100 and is never set below 1, so the divisions and modulos that use it cannot
     * divide by zero.
     */
    private int skillExperienceGoal = 100;

    private int lastRecordedLevel;
    private int mana;
    private int souls;
    private Identifier activeTransformation;
    /**
     * Zero means no transformation is running. It is shifted by rebaseDimensionTimers only while
     * positive.
     */
    private long transformationUntil;
    private Archetype archetype = Archetype.HYBRID;
    private boolean archetypeLocked;
    private ResourceKey<Level> lastDeathDimension;
    private BlockPos lastDeathPosition;
    private ResourceKey<Level> lastPortalDimension;
    private BlockPos lastPortalPosition;
    private ResourceKey<Level> trackedDimension;
    private BlockPos trackedPosition;
    /**
     * Long.MIN_VALUE means the event has never happened. rebaseDimensionTimers skips shifting
     * values that still hold it.
     */
    private long lastDamageTick = Long.MIN_VALUE;
    private long lastAbilityActivationTick = Long.MIN_VALUE;
    /**
     * Nesting counter, so an ability triggered from inside another still counts as executing until
     * every begin has its end.
     */
    private transient int abilityExecutionDepth;
    /**
     * Long.MIN_VALUE lets the very first request pass allowAbilityRequest.
     */
    private transient long lastAbilityRequestTick = Long.MIN_VALUE;
    private transient boolean progressDirty;

    public int rank(Identifier id) { return ranks.getOrDefault(id, 0); }
    public boolean hasSkill(Identifier id) { return rank(id) > 0; }
    public Map<Identifier, Integer> ranks() { return Collections.unmodifiableMap(ranks); }
    public Map<Integer, Identifier> abilityLoadout() { return Collections.unmodifiableMap(abilityLoadout); }
    public Identifier abilityAt(int slot) { return abilityLoadout.get(slot); }
    /**
     * Builds a fresh outer map and copies each inner build, so the result does not change when a
     * slot is saved again later.
     */
    public Map<Integer, Map<Identifier, Integer>> savedBuilds() {
        Map<Integer, Map<Identifier, Integer>> copy = new HashMap<>();
        savedBuilds.forEach((slot, build) -> copy.put(slot, Map.copyOf(build)));
        return Collections.unmodifiableMap(copy);
    }
    /**
     * An unused slot yields an empty map rather than null.
     */
    public Map<Identifier, Integer> savedBuild(int slot) {
        return Collections.unmodifiableMap(savedBuilds.getOrDefault(slot, Map.of()));
    }
    /**
     * The snapshot is ordered newest first, because recordLearned pushes ids onto the head of the
     * deque.
     */
    public List<Identifier> learningHistory() { return List.copyOf(learningHistory); }
    public Set<String> activatedAbilityFamilies() {
        return Collections.unmodifiableSet(activatedAbilityFamilies);
    }
    public Map<String, Long> statistics() { return Collections.unmodifiableMap(statistics); }
    public Set<String> completedQuests() { return Collections.unmodifiableSet(completedQuests); }

    public int skillPoints() { return skillPoints; }
    public int totalEarned() { return totalEarned; }
    public int spentPoints() { return spentPoints; }
    public int skillExperience() { return skillExperience; }
    public int skillExperienceGoal() { return skillExperienceGoal; }

    public int lastRecordedLevel() { return lastRecordedLevel; }
    public int mana() { return mana; }
    public int souls() { return souls; }
    public Identifier activeTransformation() { return activeTransformation; }
    public long transformationUntil() { return transformationUntil; }
    public Archetype archetype() { return archetype; }
    public boolean archetypeLocked() { return archetypeLocked; }
    public Set<ResourceKey<Level>> visitedDimensions() {
        return Collections.unmodifiableSet(visitedDimensions);
    }
    public Set<String> defeatedBosses() { return Collections.unmodifiableSet(defeatedBosses); }
    public Set<Identifier> discoveredStructures() {
        return Collections.unmodifiableSet(discoveredStructures);
    }
    public Set<Identifier> completedAdvancements() {
        return Collections.unmodifiableSet(completedAdvancements);
    }
    public ResourceKey<Level> lastDeathDimension() { return lastDeathDimension; }
    public BlockPos lastDeathPosition() { return lastDeathPosition; }
    public ResourceKey<Level> lastPortalDimension() { return lastPortalDimension; }
    public BlockPos lastPortalPosition() { return lastPortalPosition; }
    public ResourceKey<Level> trackedDimension() { return trackedDimension; }
    public BlockPos trackedPosition() { return trackedPosition; }
    public long lastDamageTick() { return lastDamageTick; }
    public long lastAbilityActivationTick() { return lastAbilityActivationTick; }
    public long statistic(String id) { return statistics.getOrDefault(id, 0L); }
    public boolean isExecutingAbility() { return abilityExecutionDepth > 0; }

    // Accepts at most one ability request every two game ticks.
    public boolean allowAbilityRequest(long gameTime) {
        // The sentinel test is needed because gameTime minus Long.MIN_VALUE overflows to a
        // negative number and would reject the first request. With the last request at tick 100,
        // tick 101 is refused, and tick 102 is accepted and recorded. A refused request does not
        // move the stored tick.
        if (lastAbilityRequestTick != Long.MIN_VALUE && gameTime - lastAbilityRequestTick < 2L) return false;
        lastAbilityRequestTick = gameTime;
        return true;
    }

    public boolean progressDirty() { return progressDirty; }

    public void addPoints(int amount) {
        // Non-positive amounts are ignored. Otherwise the balance and the lifetime total both
        // rise, each capped at Integer.MAX_VALUE.
        if (amount <= 0) return;
        skillPoints = saturatedAdd(skillPoints, amount);
        totalEarned = saturatedAdd(totalEarned, amount);
    }

    /**
     * The goal is replaced by the argument on every call, clamped to at least 1. The sum is
     * computed as a long so it cannot overflow. With experience 80, goal 100 and amount 250, the
     * combined total is 330: this yields 3 points with 30 experience left over. It returns the
     * number of points earned, and it marks progress dirty even when that number is zero.
     */
    public int addSkillExperience(int amount, int goal) {
        if (amount <= 0) return 0;
        progressDirty = true;
        skillExperienceGoal = Math.max(1, goal);
        long combined = (long) skillExperience + amount;
        int earned = (int) Math.min(Integer.MAX_VALUE, combined / skillExperienceGoal);
        skillExperience = (int) (combined % skillExperienceGoal);
        addPoints(earned);
        return earned;
    }

    public void setSkillExperienceGoal(int goal) {
        // Lowering the goal below the stored experience converts the excess at once: 250
        // experience with a new goal of 100 leaves 50 and adds 2 points. Raising the goal leaves
        // the experience untouched.
        skillExperienceGoal = Math.max(1, goal);
        if (skillExperience >= skillExperienceGoal) {
            long accumulated = skillExperience;
            skillExperience = (int) (accumulated % skillExperienceGoal);
            addPoints((int) Math.min(Integer.MAX_VALUE, accumulated / skillExperienceGoal));
        }
    }

    public boolean spendPoints(int amount) {
        // Negative amounts and overdrafts are refused. An amount of zero succeeds and changes
        // nothing.
        if (amount < 0 || skillPoints < amount) return false;
        skillPoints -= amount;
        spentPoints = saturatedAdd(spentPoints, amount);
        return true;
    }

    public void refundAll(int resetCost) {
        // The refund pool is the balance plus spent points minus the reset cost, with a negative
        // cost treated as zero. The result is clamped to the int range and floored at 0. For
        // example, balance 5, spent 20 and cost 3 gives 22 points. Saved builds, history,
        // statistics and totalEarned are kept.
        long refundablePool = (long) skillPoints + spentPoints - Math.max(0, resetCost);
        skillPoints = (int) Math.min(Integer.MAX_VALUE, Math.max(0L, refundablePool));
        spentPoints = 0;
        ranks.clear();
        cooldowns.clear();
        abilityLoadout.clear();
        mana = 0;
        souls = 0;
        archetypeLocked = false;
        clearTransformation();
    }

    public void setRank(Identifier id, int rank) {
        // Dropping a skill also empties every slot that holds it and ends its transformation if it
        // is the active one. Point counters and cooldowns are left to the caller.
        if (rank <= 0) {
            ranks.remove(id);
            // Removing through values() deletes the matching entries from the backing map itself.
            abilityLoadout.values().removeIf(id::equals);
            if (id.equals(activeTransformation)) clearTransformation();
        } else {
            ranks.put(id, rank);
        }
    }

    public void recordLearned(Identifier id) {
        // Removing before adding to the head moves a relearned id to the front without creating a
        // duplicate.
        learningHistory.remove(id);
        learningHistory.addFirst(id);
        while (learningHistory.size() > MAX_HISTORY) learningHistory.removeLast();
    }

    /**
     * Captures only the rank map as an immutable copy and overwrites whatever the slot held
     * before.
     */
    public boolean saveBuild(int slot) {
        if (slot < 0 || slot >= MAX_SAVED_BUILDS) return false;
        savedBuilds.put(slot, Map.copyOf(ranks));
        return true;
    }

    public boolean applySkillBuild(Map<Identifier, Integer> build, int calculatedSpentPoints) {
        // The caller supplies the cost of the build, checked against the pool of balance plus
        // spent points. With balance 4, spent 10 and cost 12, the result is balance 2 and spent
        // 12. A rejected build leaves all state untouched, and an accepted build's entries are
        // copied into ranks as given.
        long pool = (long) skillPoints + spentPoints;
        if (calculatedSpentPoints < 0 || calculatedSpentPoints > pool) return false;
        ranks.clear();
        ranks.putAll(build);
        skillPoints = (int) Math.min(Integer.MAX_VALUE, pool - calculatedSpentPoints);
        spentPoints = calculatedSpentPoints;
        // Cooldowns, slots and a transformation belonging to skills absent from the new build are
        // discarded.
        cooldowns.keySet().retainAll(ranks.keySet());
        abilityLoadout.values().removeIf(id -> !ranks.containsKey(id));
        if (activeTransformation != null && !ranks.containsKey(activeTransformation)) clearTransformation();
        return true;
    }

    public void removeSkillsAndRefund(Set<Identifier> removed, int refund) {
        // An empty set returns before the refund is applied, so a refund with no removals is
        // ignored. A negative refund is treated as zero, and the archetype unlocks only once no
        // ranks remain.
        if (removed.isEmpty()) return;
        removed.forEach(id -> setRank(id, 0));
        spentPoints = Math.max(0, spentPoints - Math.max(0, refund));
        skillPoints = saturatedAdd(skillPoints, Math.max(0, refund));
        if (ranks.isEmpty()) archetypeLocked = false;
    }

    public boolean recordAbilityFamily(String family) {
        // True only the first time a non-blank family is recorded. Null and blank families give
        // false.
        return family != null && !family.isBlank() && activatedAbilityFamilies.add(family);
    }

    public void recordDamageTaken(long gameTime) { lastDamageTick = gameTime; }
    public void recordAbilityActivation(long gameTime) {
        lastAbilityActivationTick = gameTime;
        // Also counts the activation in statistics, which marks progress dirty.
        addStatistic("abilities_activated", 1L);
    }
    public void beginAbilityExecution() { abilityExecutionDepth++; }
    /**
     * Clamped at zero so that an unmatched end cannot leave the depth negative.
     */
    public void endAbilityExecution() { abilityExecutionDepth = Math.max(0, abilityExecutionDepth - 1); }
    public void recordAbilityDamage(float amount) {
        // Stored in thousandths, rounded, so 2.5 damage adds 2500. Non-positive amounts are
        // ignored, and so is NaN because the comparison is false.
        if (amount > 0.0F) addStatistic("ability_damage_milli", Math.round(amount * 1000.0F));
    }
    public void recordAbilityKill() {
        addStatistic("ability_kills", 1L);
    }
    public void recordSynergyTrigger(String synergyId) {
        if (synergyId == null || synergyId.isBlank()) return;
        addStatistic("synergy_triggers", 1L);
        // Each trigger bumps both the overall counter and the per-synergy key from
        // AstralStatistics.
        addStatistic(AstralStatistics.synergy(synergyId), 1L);
    }

    public void addStatistic(String id, long amount) {
        if (id == null || id.isBlank() || amount <= 0L) return;
        // A new key starts at the amount. An existing key is summed with saturation, so a counter
        // stops at Long.MAX_VALUE.
        statistics.merge(id, amount, PlayerSkillData::saturatedAddLong);
        progressDirty = true;
    }

    public boolean completeQuest(String questId) {
        // Progress is marked dirty only when the quest is newly added.
        boolean added = questId != null && !questId.isBlank() && completedQuests.add(questId);
        if (added) progressDirty = true;
        return added;
    }

    public void markProgressClean() { progressDirty = false; }

    public boolean ensureAbilityAssigned(Identifier id) {
        // An id already present in any slot is not placed again. Otherwise it takes the lowest
        // free slot, so with 0, 1 and 3 occupied it goes to 2. If all 128 slots are full, it
        // returns false.
        if (abilityLoadout.containsValue(id)) return false;
        for (int slot = 0; slot < MAX_ABILITY_SLOTS; slot++) {
            if (!abilityLoadout.containsKey(slot)) {
                abilityLoadout.put(slot, id);
                return true;
            }
        }
        return false;
    }

    public boolean swapAbilitySlots(int fromSlot, int toSlot) {
        // Identical slots, out-of-range slots and an empty source slot are refused.
        if (!validAbilitySlot(fromSlot) || !validAbilitySlot(toSlot) || fromSlot == toSlot) return false;
        Identifier source = abilityLoadout.get(fromSlot);
        if (source == null) return false;
        Identifier target = abilityLoadout.get(toSlot);
        abilityLoadout.put(toSlot, source);
        // When the target was empty, the ability moves rather than swaps, and the source slot is
        // removed instead of holding null.
        if (target == null) abilityLoadout.remove(fromSlot);
        else abilityLoadout.put(fromSlot, target);
        return true;
    }

    public void pruneAbilityLoadout(Predicate<Identifier> valid) {
        Set<Identifier> seen = new HashSet<>();
        // Drops out-of-range slots, ids the predicate rejects, and repeats of an id already seen.
        // For a repeat, the first copy in map iteration order is kept.
        abilityLoadout.entrySet().removeIf(entry ->
                !validAbilitySlot(entry.getKey()) || !valid.test(entry.getValue()) || !seen.add(entry.getValue()));
    }

    private static boolean validAbilitySlot(int slot) { return slot >= 0 && slot < MAX_ABILITY_SLOTS; }

    public long cooldownUntil(Identifier id) { return cooldowns.getOrDefault(id, 0L); }
    /**
     * Strictly greater: at the exact tick stored as the end, the skill is already off cooldown.
     */
    public boolean isOnCooldown(Identifier id, long gameTime) { return cooldownUntil(id) > gameTime; }

    public void setCooldown(Identifier id, long until) {
        // A non-positive end tick clears the cooldown instead of storing it.
        if (until <= 0L) cooldowns.remove(id);
        else cooldowns.put(id, until);
    }

    // Drops expired cooldowns and ones ending more than seven days of ticks ahead.
    public void sanitizeCooldowns(long gameTime) {
        long maximumFuture = gameTime + 12_096_000L;
        // An end tick equal to the current tick counts as expired, so at tick 1000 an entry of
        // 1000 goes and one of 1001 stays.
        cooldowns.entrySet().removeIf(entry -> entry.getValue() <= gameTime
                || entry.getValue() > maximumFuture);
    }

    // Game-time timestamps (cooldowns, active transformations, activity
    // markers) are only meaningful within one continuous timeline.
    // Crossing dimensions preserves the remaining duration but translates
    // it into the destination clock.
    public void rebaseDimensionTimers(long previousGameTime, long currentGameTime) {
        // Example: leaving a clock at 5000 for one at 2000 gives a delta of -3000. A cooldown
        // ending at 5600 moves to 2600, so 600 ticks still remain.
        long delta = currentGameTime - previousGameTime;
        if (delta != 0L) {
            cooldowns.replaceAll((id, until) -> shiftTimestamp(until, delta));
            if (transformationUntil > 0L) {
                transformationUntil = shiftTimestamp(transformationUntil, delta);
            }
            if (lastDamageTick != Long.MIN_VALUE) {
                lastDamageTick = shiftTimestamp(lastDamageTick, delta);
            }
            if (lastAbilityActivationTick != Long.MIN_VALUE) {
                lastAbilityActivationTick = shiftTimestamp(lastAbilityActivationTick, delta);
            }
        }
        // Execution depth and request pacing are runtime guards and are reset
        // on every transition.
        abilityExecutionDepth = 0;
        lastAbilityRequestTick = Long.MIN_VALUE;
        // Runs against the new clock, which removes cooldowns that have already ended as well as
        // any that saturated at the top of the range.
        sanitizeCooldowns(currentGameTime);
    }

    private static long shiftTimestamp(long value, long delta) {
        // Clamps to the long range instead of wrapping, so an extreme timestamp cannot flip sign.
        if (delta > 0L && value > Long.MAX_VALUE - delta) return Long.MAX_VALUE;
        if (delta < 0L && value < Long.MIN_VALUE - delta) return Long.MIN_VALUE;
        return value + delta;
    }

    public void setLastRecordedLevel(int value) { lastRecordedLevel = Math.max(0, value); }

    /**
     * The exploration and boss recorders return true only when the entry is new.
     */
    public boolean visitDimension(ResourceKey<Level> dimension) { return visitedDimensions.add(dimension); }

    public boolean recordBoss(String bossId) { return defeatedBosses.add(bossId); }

    public boolean discoverStructure(Identifier structureId) { return discoveredStructures.add(structureId); }
    public boolean recordAdvancement(Identifier advancementId) { return completedAdvancements.add(advancementId); }
    public void clearCompletedAdvancements() { completedAdvancements.clear(); }

    /**
     * Ignores the lock, and turns null into HYBRID.
     */
    public void setArchetype(Archetype value) { archetype = value == null ? Archetype.HYBRID : value; }

    /**
     * Respects the lock, although asking for the current archetype still succeeds while locked.
     */
    public boolean changeArchetype(Archetype value) {
        Archetype requested = value == null ? Archetype.HYBRID : value;
        if (archetypeLocked && requested != archetype) return false;
        archetype = requested;
        return true;
    }

    public void lockArchetype() { archetypeLocked = true; }
    /**
     * Unlike lockArchetype, this can also unlock, and it is visible only inside the package.
     */
    void setArchetypeLocked(boolean value) { archetypeLocked = value; }

    public int addMana(int amount) {
        int before = mana;
        // Negative amounts drain mana but stop at zero, and the method returns only the actual
        // increase. With mana 10, an amount of -15 leaves 0 and returns 0.
        mana = (int) Math.min(Integer.MAX_VALUE, Math.max(0L, (long) mana + amount));
        int gained = Math.max(0, mana - before);
        if (gained > 0) addStatistic("mana_gained", gained);
        return gained;
    }
    // Adds mana back without counting it as gained.
    public void refundMana(int amount) {
        if (amount > 0) mana = (int) Math.min(Integer.MAX_VALUE, (long) mana + amount);
    }

    public boolean spendMana(int amount) {
        // Zero succeeds but adds no statistic, so only real spending is counted.
        if (amount < 0 || mana < amount) return false;
        mana -= amount;
        if (amount > 0) addStatistic("mana_spent", amount);
        return true;
    }

    public void addSouls(int amount) {
        // Accepts negative amounts, flooring at zero and capping at Integer.MAX_VALUE.
        souls = (int) Math.min(Integer.MAX_VALUE, Math.max(0L, (long) souls + amount));
    }
    public boolean spendSouls(int amount) {
        if (amount < 0 || souls < amount) return false;
        souls -= amount;
        return true;
    }

    public void setTransformation(Identifier id, long until) {
        // A null id or a non-positive end tick clears the transformation instead of storing it.
        if (id == null || until <= 0L) clearTransformation();
        else {
            activeTransformation = id;
            transformationUntil = until;
        }
    }

    public void clearTransformation() {
        activeTransformation = null;
        transformationUntil = 0L;
    }

    public void recordDeath(ResourceKey<Level> dimension, BlockPos position) {
        lastDeathDimension = dimension;
        // Stores an immutable copy, so later changes to a mutable BlockPos cannot move the
        // recorded spot.
        lastDeathPosition = position.immutable();
    }

    public void recordPortal(ResourceKey<Level> dimension, BlockPos position) {
        lastPortalDimension = dimension;
        lastPortalPosition = position.immutable();
    }

    public void trackPosition(ResourceKey<Level> dimension, BlockPos position) {
        trackedDimension = dimension;
        trackedPosition = position.immutable();
    }

    /**
     * Round-trips through a tag, so only the state that PlayerSkillStorage writes and reads gets
     * copied.
     */
    public void copyFrom(PlayerSkillData other) { load(other.save()); }
    public CompoundTag save() { return PlayerSkillStorage.save(this); }
    public void load(CompoundTag tag) { PlayerSkillStorage.load(this, tag); }

    /**
     * Clears collections, positions, the transformation, activity ticks and runtime guards. The
     * int counters, the archetype and its lock are left unchanged.
     */
    void clearForLoad() {
        ranks.clear();
        cooldowns.clear();
        abilityLoadout.clear();
        savedBuilds.clear();
        learningHistory.clear();
        activatedAbilityFamilies.clear();
        visitedDimensions.clear();
        defeatedBosses.clear();
        discoveredStructures.clear();
        completedAdvancements.clear();
        statistics.clear();
        completedQuests.clear();
        lastDeathDimension = null;
        lastDeathPosition = null;
        lastPortalDimension = null;
        lastPortalPosition = null;
        trackedDimension = null;
        trackedPosition = null;
        clearTransformation();
        lastDamageTick = Long.MIN_VALUE;
        lastAbilityActivationTick = Long.MIN_VALUE;
        abilityExecutionDepth = 0;
        lastAbilityRequestTick = Long.MIN_VALUE;
        progressDirty = false;
    }

    /**
     * Live, writable views with none of the checks that the public mutators apply. Anything
     * written here, such as a zero rank, is kept as is.
     */
    Map<Identifier, Integer> mutableRanks() { return ranks; }
    Map<Identifier, Long> mutableCooldowns() { return cooldowns; }
    Map<Integer, Identifier> mutableAbilityLoadout() { return abilityLoadout; }
    Map<Integer, Map<Identifier, Integer>> mutableSavedBuilds() { return savedBuilds; }
    Deque<Identifier> mutableLearningHistory() { return learningHistory; }
    Set<String> mutableActivatedAbilityFamilies() { return activatedAbilityFamilies; }
    Set<ResourceKey<Level>> mutableVisitedDimensions() { return visitedDimensions; }
    Set<String> mutableDefeatedBosses() { return defeatedBosses; }
    Set<Identifier> mutableDiscoveredStructures() { return discoveredStructures; }
    Set<Identifier> mutableCompletedAdvancements() { return completedAdvancements; }
    Map<String, Long> mutableStatistics() { return statistics; }
    Set<String> mutableCompletedQuests() { return completedQuests; }

    /**
     * Each counter is floored at zero and the goal at 1. Experience at or above the goal converts
     * as in setSkillExperienceGoal: 250 with goal 100 leaves 50 and adds 2 to both the balance and
     * totalEarned. Progress is not marked dirty.
     */
    void setCounters(int points, int earned, int spent, int skillExperience, int skillExperienceGoal, int level, int mana, int souls) {
        skillPoints = Math.max(0, points);
        totalEarned = Math.max(0, earned);
        spentPoints = Math.max(0, spent);
        this.skillExperience = Math.max(0, skillExperience);
        this.skillExperienceGoal = Math.max(1, skillExperienceGoal);
        if (this.skillExperience >= this.skillExperienceGoal) {
            long accumulated = this.skillExperience;
            this.skillExperience = (int) (accumulated % this.skillExperienceGoal);
            int converted = (int) Math.min(Integer.MAX_VALUE, accumulated / this.skillExperienceGoal);
            skillPoints = saturatedAdd(skillPoints, converted);
            totalEarned = saturatedAdd(totalEarned, converted);
        }
        lastRecordedLevel = Math.max(0, level);
        this.mana = Math.max(0, mana);
        this.souls = Math.max(0, souls);
    }

    /**
     * Raw setters store the given position directly, without an immutable copy, and accept null.
     */
    void setDeath(ResourceKey<Level> dimension, BlockPos pos) {
        lastDeathDimension = dimension;
        lastDeathPosition = pos;
    }
    void setPortal(ResourceKey<Level> dimension, BlockPos pos) {
        lastPortalDimension = dimension;
        lastPortalPosition = pos;
    }
    void setTracked(ResourceKey<Level> dimension, BlockPos pos) {
        trackedDimension = dimension;
        trackedPosition = pos;
    }
    /**
     * Stores both ticks as given, including the Long.MIN_VALUE "never" sentinel.
     */
    void setActivityTicks(long damageTick, long abilityTick) {
        lastDamageTick = damageTick;
        lastAbilityActivationTick = abilityTick;
    }

    private static int saturatedAdd(int left, int right) {
        // A negative right side is ignored and the sum is capped at Integer.MAX_VALUE.
        return (int) Math.min(Integer.MAX_VALUE, (long) left + Math.max(0, right));
    }

    private static long saturatedAddLong(long left, long right) {
        // A non-positive right side returns left unchanged. Otherwise the overflow test caps the
        // sum at Long.MAX_VALUE.
        if (right <= 0L) return left;
        return left > Long.MAX_VALUE - right ? Long.MAX_VALUE : left + right;
    }
}
