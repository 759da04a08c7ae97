/*
 * Drives SkillManager.activate through a TestWorld and checks what it refuses, what it charges and
 * what it records in PlayerSkillData. Each test opens its own world, grants points and levels by
 * command, learns skills through SkillManager.learn, then compares the returned ActionResult with
 * the message the client receives after two ticks. Config values a test changes are set back in a
 * finally block, so later tests start from the defaults.
 */
package com.example.astralskilltree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.astralskilltree.common.config.ModConfig;
import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.skill.SkillManager;
import com.example.astralskilltree.common.skill.SkillManager.ActionResult;

import java.util.Set;

import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

/** SkillManager.activate: what is refused, what it costs, and what it records. */
class ActivationRulesTest {
    /**
     * Calls SkillManager.activate directly for the world's player, with no key press in between,
     * so one tick can hold several requests.
     */
    private static ActionResult activate(TestWorld world, String path) {
        return SkillManager.activate(world.player(), TestWorld.skill(path));
    }

    /** Delivers the result to the client with two ticks, so the next request is no longer paced out. */
    private static String result(TestWorld world) {
        world.run("tick 2");
        // Only the latest delivered result is returned, so a request that sends nothing leaves the
        // previous message in place.
        return world.result();
    }

    private static void learn(TestWorld world, String... paths) {
        // Paths are learned in the order given, and each learn must return SUCCESS, so a missing
        // point or level fails here rather than in a later assertion.
        for (String path : paths) assertEquals(ActionResult.SUCCESS, SkillManager.learn(world.player(), TestWorld.skill(path), false));
    }

    @Test
    void passiveUnlearnedAndCoolingAbilitiesAreRefusedAndTwoRequestsInOneTickCountOnce() {
        try (TestWorld world = TestWorld.open()) {
            // Halving cooldowns makes the expected end easy to tell from the default: shockwave's
            // 300 ticks become 150.
            ModConfig.COOLDOWN_MULTIPLIER.set(0.5);
            world.run("/astral skills givepoints @s 4", "/xp add @s 6 levels");
            // Shockwave is not learned yet, so the refusal is reported as not_learned.
            assertEquals(ActionResult.FAILURE, activate(world, "shockwave"));
            assertEquals("not_learned", result(world));
            learn(world, "heavy_blow", "shockwave");
            // Heavy_blow is learned but cannot be activated, so the reported reason is not_active.
            activate(world, "heavy_blow");
            assertEquals("not_active", result(world));

            // Game time is read before the activation, so the cooldown end is now + 300 × 0.5 =
            // now + 150.
            long now = world.player().level().getGameTime();
            assertEquals(ActionResult.SUCCESS, activate(world, "shockwave"));
            // No tick passes between the two calls, so the second is refused and sends nothing;
            // the delivered result stays ability_activated.
            assertEquals(ActionResult.FAILURE, activate(world, "heavy_blow"), "a second request in the same tick");
            assertEquals("ability_activated", result(world), "the paced-out request sends no message");
            PlayerSkillData data = world.data();
            assertEquals(now + 150, data.cooldownUntil(TestWorld.skill("shockwave")), "300 ticks at a multiplier of 0.5");
            // Only the successful activation is counted; the refusals above added nothing.
            assertEquals(1, data.statistic("abilities_activated"));
            assertEquals(Set.of("area"), data.activatedAbilityFamilies());

            // Shockwave is still cooling down, and the refused request leaves abilities_activated
            // at 1.
            activate(world, "shockwave");
            assertEquals("cooldown", result(world));
            assertEquals(1, data.statistic("abilities_activated"));
        } finally {
            // Runs even when an assertion fails, so later tests see the default multiplier.
            ModConfig.COOLDOWN_MULTIPLIER.set(ModConfig.COOLDOWN_MULTIPLIER.getDefault());
        }
    }

    @Test
    void theDashesMarkTheirMotionSoTheClientMovesToo() {
        try (TestWorld world = TestWorld.open()) {
            for (String dash : new String[] {"speed_node_8", "strength_node_13"}) {
                // Each dash is unlocked by command, then two ticks pass so its activation is not
                // paced out.
                world.run("/astral skills unlock @s " + dash, "tick 2");
                // Cleared first, so only the activation itself can set it; the assertion then
                // shows the dash flagged the player's motion for the client.
                world.player().hurtMarked = false;
                assertEquals(ActionResult.SUCCESS, activate(world, dash));
                assertTrue(world.player().hurtMarked, dash);
            }
        }
    }

    @Test
    void manaAndSoulsArePaidOnlyForAnAbilityThatTakesEffect() {
        try (TestWorld world = TestWorld.open()) {
            // Seven points and six levels are enough for the four skills learned next.
            world.run("/astral skills givepoints @s 7", "/xp add @s 6 levels");
            learn(world, "arcane_reservoir", "arcane_bolt", "soul_collector", "bone_servant");
            PlayerSkillData data = world.data();

            // addMana adds a delta, so adding 10 minus the current mana sets the pool to exactly
            // 10.
            data.addMana(10 - data.mana());
            activate(world, "arcane_bolt");
            // With 10 mana the bolt is refused before anything is taken: both mana and mana_spent
            // stay as they were.
            assertEquals(10, data.mana());
            assertEquals(0, data.statistic("mana_spent"));
            assertEquals("not_enough_mana", result(world));

            // 30 mana covers the bolt's 15, so this refusal comes later, after the cost would be
            // charged.
            data.addMana(30 - data.mana());
            activate(world, "arcane_bolt");
            assertEquals(30, data.mana(), "no mob in sight: the 15 mana come back");
            assertEquals("no_valid_target", result(world));

            // Turning the player to face the zombie summoned four blocks along z puts a target in
            // sight.
            world.run("look 0 0", "/summon minecraft:zombie ~ ~ ~4");
            LivingEntity zombie = world.mob();
            // Read after the refusals, so the expected drop is exactly the bolt's 15.
            int mana = data.mana();
            assertEquals(ActionResult.SUCCESS, activate(world, "arcane_bolt"));
            assertEquals(mana - 15, data.mana());
            assertTrue(zombie.getHealth() < zombie.getMaxHealth());
            assertEquals(1, data.statistic("magic_casts"));
            // Consumes the bolt's result and waits two ticks so the next request is not paced out.
            result(world);

            // With one soul bone_servant is refused and takes neither souls nor mana; a second
            // soul lets it succeed and leaves 0, so it costs two.
            data.addSouls(1);
            mana = data.mana();
            activate(world, "bone_servant");
            assertEquals(1, data.souls());
            assertEquals(mana, data.mana());
            assertEquals("not_enough_souls", result(world));
            data.addSouls(1);
            assertEquals(ActionResult.SUCCESS, activate(world, "bone_servant"));
            assertEquals(0, data.souls());
            assertEquals(1, data.statistic("summoning_casts"));
            // Families gather across casts: projectile from the bolt and summoning from the
            // servant.
            assertEquals(Set.of("projectile", "summoning"), data.activatedAbilityFamilies());
        }
    }
}
