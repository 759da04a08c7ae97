/*
 * Checks how player skill data is stored and repaired after loading. The first test sets every
 * stored field away from its default, saves to a CompoundTag and loads that tag into a fresh
 * object. It then compares the two through fields(). The second test loads hand-built tags to
 * check archetype locking and the fallback for an unrecognised archetype name. The third registers
 * the built-in skills, fills the data with invalid ranks and checks what
 * SkillManager.normalizeLoadedData keeps and how it recomputes points.
 */
package com.example.astralskilltree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.astralskilltree.common.player.Archetype;
import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.skill.SkillManager;
import com.example.astralskilltree.common.skill.SkillRegistry;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

/** PlayerSkillStorage (PlayerSkillData.save/load) and SkillManager.normalizeLoadedData. */
class StorageRulesTest {
    /**
     * Both skill ids sit in the mod's namespace through TestWorld.skill and are shared by all
     * three tests.
     */
    private static final Identifier HEAVY_BLOW = TestWorld.skill("heavy_blow");
    private static final Identifier SHOCKWAVE = TestWorld.skill("shockwave");

    /** Everything PlayerSkillStorage writes, as one comparable list. */
    private static List<Object> fields(PlayerSkillData d) {
        // List.equals compares position by position, so a stored field left out of this list goes
        // unchecked by the round trip. Only SHOCKWAVE's cooldown is read because it is the only
        // one the test sets.
        return List.of(d.ranks(), d.cooldownUntil(SHOCKWAVE), d.abilityLoadout(), d.savedBuilds(), d.learningHistory(),
                d.activatedAbilityFamilies(), d.visitedDimensions(), d.defeatedBosses(), d.discoveredStructures(),
                d.completedAdvancements(), d.statistics(), d.completedQuests(),
                List.of(d.lastDeathDimension(), d.lastDeathPosition(), d.lastPortalDimension(), d.lastPortalPosition(),
                        d.trackedDimension(), d.trackedPosition()),
                List.of(d.activeTransformation(), d.transformationUntil(), d.lastDamageTick(), d.lastAbilityActivationTick()),
                List.of(d.skillPoints(), d.totalEarned(), d.spentPoints(), d.skillExperience(), d.skillExperienceGoal(),
                        d.lastRecordedLevel(), d.mana(), d.souls()),
                List.of(d.archetype(), d.archetypeLocked()));
    }

    @Test
    void everyStoredFieldSurvivesSaveAndLoad() {
        // Each call below moves one stored field off its default, so a field that save or load
        // drops makes the final comparison fail.
        PlayerSkillData data = new PlayerSkillData();
        data.addPoints(30);
        data.spendPoints(4);
        data.addSkillExperience(57, 80);
        data.setLastRecordedLevel(12);
        data.addMana(40);
        data.addSouls(3);
        data.setArchetype(Archetype.MAGE);
        data.lockArchetype();
        data.setRank(HEAVY_BLOW, 2);
        data.setRank(SHOCKWAVE, 1);
        data.recordLearned(HEAVY_BLOW);
        data.recordLearned(SHOCKWAVE);
        data.setCooldown(SHOCKWAVE, 900L);
        data.ensureAbilityAssigned(SHOCKWAVE);
        data.saveBuild(2);
        data.recordAbilityFamily("area");
        data.visitDimension(Level.NETHER);
        data.recordBoss("minecraft:wither");
        data.discoverStructure(Identifier.fromNamespaceAndPath("minecraft", "village_plains"));
        data.recordAdvancement(Identifier.fromNamespaceAndPath("minecraft", "story/enter_the_end"));
        data.addStatistic("distance_milli", 12_345L);
        data.completeQuest("mage_1");
        data.recordDeath(Level.END, new BlockPos(1, 2, 3));
        data.recordPortal(Level.NETHER, new BlockPos(-4, 70, 9));
        data.trackPosition(Level.OVERWORLD, new BlockPos(7, 64, -7));
        data.setTransformation(TestWorld.skill("strength_node_12"), 5_000L);
        data.recordDamageTaken(321L);
        data.recordAbilityActivation(654L);

        // A new object ensures every compared value came through the tag and not from leftover
        // state.
        PlayerSkillData loaded = new PlayerSkillData();
        loaded.load(data.save());
        assertEquals(fields(data), fields(loaded));
        // The history is kept newest first: HEAVY_BLOW was recorded before SHOCKWAVE, so SHOCKWAVE
        // comes first after loading.
        assertEquals(List.of(SHOCKWAVE, HEAVY_BLOW), loaded.learningHistory(), "most recent first");
    }

    @Test
    void loadingLocksTheArchetypeOfAPlayerWithSkillsAndFallsBackToHybridForAnUnknownName() {
        // The tag carries only Skills and Archetype, with no ArchetypeLocked key, to imitate an
        // older save.
        CompoundTag skill = new CompoundTag();
        skill.putString("Id", HEAVY_BLOW.toString());
        skill.putInt("Rank", 1);
        ListTag skills = new ListTag();
        skills.add(skill);
        CompoundTag tag = new CompoundTag();
        tag.put("Skills", skills);
        tag.putString("Archetype", "WIZARD");

        PlayerSkillData data = new PlayerSkillData();
        data.load(tag);
        // A ranked skill alone is enough for load to lock the archetype.
        assertTrue(data.archetypeLocked(), "an older save without ArchetypeLocked");
        assertEquals(Archetype.HYBRID, data.archetype());
        // Loading an empty tag into the same object clears the lock, which shows that load resets
        // fields instead of merging them into the earlier state.
        data.load(new CompoundTag());
        assertFalse(data.archetypeLocked());
    }

    @Test
    void normalizingDropsUnknownSkillsAndSkillsWithoutTheirPrerequisitesAndClampsRanks() {
        // Registering the definitions lets normalization look up each skill and its prerequisites.
        SkillRegistry.bootstrap();
        PlayerSkillData data = new PlayerSkillData();
        data.addPoints(30);
        // The stored spent total of 20 is deliberately wrong; normalization must replace it.
        data.spendPoints(20);
        // This id is not registered, so it is expected to be dropped.
        data.setRank(TestWorld.skill("forgotten_skill"), 2);
        // Rank 9 is expected to be cut to 3.
        data.setRank(HEAVY_BLOW, 9);
        data.setRank(TestWorld.skill("executioner"), 1);
        // colossus needs shockwave, which is missing; strength_node_6..9 hang on colossus one after the other.
        for (String path : new String[] {"colossus", "strength_node_6", "strength_node_7", "strength_node_8", "strength_node_9"}) {
            // Removing colossus must cascade down the whole chain strength_node_6 to
            // strength_node_9, not just the first link.
            data.setRank(TestWorld.skill(path), 1);
        }

        SkillManager.normalizeLoadedData(data);
        assertEquals(Map.of(HEAVY_BLOW, 3, TestWorld.skill("executioner"), 1), data.ranks());
        // The expected total of 5 is written as 3 + 2 for the two skills that remain.
        assertEquals(3 + 2, data.spentPoints(), "the spent points are those of what is left");
        // The available points become 30 earned minus the recomputed 5, which is 25 rather than
        // the 10 left after the original spend of 20.
        assertEquals(30 - 5, data.skillPoints());
        assertTrue(data.archetypeLocked());
    }
}
