/*
 * Checks how play earns skill experience and how that experience turns into skill points. Each
 * test opens a fresh TestWorld and first calls quiet, so earning the mod's own advancements
 * mid-test cannot add to the expected sums. Experience comes from vanilla experience gains, first
 * visits to dimensions, first advancements, and strong or boss kills. Kills by a tamed wolf are
 * credited to its owner.
 */
package com.example.astralskilltree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.astralskilltree.common.config.ModConfig;
import com.example.astralskilltree.common.player.PlayerSkillData;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraftforge.event.entity.player.AdvancementEvent;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import org.junit.jupiter.api.Test;

/** Skill experience earned in play (CommonEventHandler.grantProgress and its callers) and its conversion to points. */
class ProgressRulesTest {
    /** Marks the mod's own advancements as done, so that earning them adds no experience of its own to the sums. */
    private static PlayerSkillData quiet(TestWorld world) {
        PlayerSkillData data = world.data();
        for (String path : new String[] {"root", "first_point", "flawless_hunter"}) {
            data.recordAdvancement(TestWorld.skill(path));
        }
        return data;
    }

    @Test
    void experienceBecomesPointsAtTheConfiguredRateAndGoalAndTheRemainderCarriesOver() {
        try (TestWorld world = TestWorld.open()) {
            PlayerSkillData data = quiet(world);
            // With a rate of 0.5 and 40 per point, 100 vanilla experience gives 50 skill
            // experience: one point with 10 left over.
            ModConfig.SKILL_EXPERIENCE_PER_POINT.set(40);
            ModConfig.POINT_GAIN_RATE.set(0.5);
            try {
                world.run("/xp add @s 100");
                assertEquals(1, data.skillPoints());
                assertEquals(10, data.skillExperience());
                world.run("/xp add @s 150");
                assertEquals(3, data.skillPoints(), "10 + 75 experience make two more points");
                // The 85 experience less two points' worth of 40 leaves 5.
                assertEquals(5, data.skillExperience());

                // A rate of 0 converts nothing, however much experience is added, and the
                // remainder stays at 5.
                ModConfig.POINT_GAIN_RATE.set(0.0);
                world.run("/xp add @s 1000");
                assertEquals(3, data.skillPoints());
                assertEquals(5, data.skillExperience());
            } finally {
                // Both settings go back to their defaults, so later tests see the normal
                // conversion.
                ModConfig.SKILL_EXPERIENCE_PER_POINT.set(ModConfig.SKILL_EXPERIENCE_PER_POINT.getDefault());
                ModConfig.POINT_GAIN_RATE.set(ModConfig.POINT_GAIN_RATE.getDefault());
            }
        }
    }

    @Test
    void aDimensionOrAnAdvancementCountsOnlyTheFirstTime() {
        try (TestWorld world = TestWorld.open()) {
            PlayerSkillData data = quiet(world);
            // The first entry into the Nether adds 50 skill experience.
            world.run("portal minecraft:the_nether");
            assertEquals(50, data.skillExperience());
            world.run("portal minecraft:overworld", "portal minecraft:the_nether");
            assertEquals(50, data.skillExperience(), "the overworld was visited at login");
            assertEquals(0, data.skillPoints());

            // The first grant of enter_the_end adds 25, taking the total from 50 to 75.
            world.run("/advancement grant @s only minecraft:story/enter_the_end");
            assertEquals(75, data.skillExperience());
            Identifier enterTheEnd = Identifier.fromNamespaceAndPath("minecraft", "story/enter_the_end");
            // Posting the same earn event again directly on the event bus adds nothing, so a
            // second earning of an advancement is ignored.
            BusGroup.DEFAULT.post(new AdvancementEvent.AdvancementEarnEvent(world.player(),
                    world.game().server().getAdvancements().get(enterTheEnd)));
            assertEquals(75, data.skillExperience());
            // 75 experience makes no point, so the default goal per point is above 75.
            assertEquals(0, data.skillPoints());
        }
    }

    @Test
    void strongAndBossKillsOfATamedWolfAreCreditedToItsOwner() {
        try (TestWorld world = TestWorld.open()) {
            PlayerSkillData data = quiet(world);
            ServerLevel level = world.player().level();
            // The first wolf is tamed and owned by the player; the second stays untamed.
            Wolf wolf = EntityType.WOLF.spawn(level, world.player().blockPosition().offset(2, 0, 0), EntitySpawnReason.COMMAND);
            wolf.setOwner(world.player());
            wolf.setTame(true, true);
            Wolf stray = EntityType.WOLF.spawn(level, world.player().blockPosition().offset(-2, 0, 0), EntitySpawnReason.COMMAND);

            // Only kills by the owned wolf count, so the stray's golem kill adds nothing.
            kill(level, EntityType.IRON_GOLEM, stray);
            assertEquals(0, data.skillExperience(), "an untamed wolf's kill is nobody's");
            kill(level, EntityType.ZOMBIE, wolf);
            assertEquals(0, data.skillExperience(), "20 health is not a strong mob");
            kill(level, EntityType.IRON_GOLEM, wolf);
            // An iron golem counts as strong and earns 20.
            assertEquals(20, data.skillExperience());
            kill(level, EntityType.WITHER, wolf);
            // The wither adds exactly one point's worth: one point is made and the 20 carried over
            // stays.
            assertEquals(1, data.skillPoints());
            assertEquals(20, data.skillExperience());
            assertTrue(data.defeatedBosses().contains("minecraft:wither"));
            // summon_kills counts all three kills by the owned wolf, including the zombie that
            // earned no experience.
            assertEquals(3, data.statistic("summon_kills"));
        }
    }

    /**
     * Spawns a victim one block from the wolf and hits it for 10,000 through the wolf's mob
     * attack, so the kill is credited to that wolf. The final assertion confirms the victim died.
     */
    private static void kill(ServerLevel level, EntityType<?> type, Wolf killer) {
        LivingEntity victim = (LivingEntity) type.spawn(level, killer.blockPosition().offset(0, 0, 1), EntitySpawnReason.COMMAND);
        victim.hurtServer(level, killer.damageSources().mobAttack(killer), 10_000.0F);
        assertFalse(victim.isAlive());
    }
}
