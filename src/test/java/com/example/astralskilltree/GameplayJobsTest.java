/*
 * Covers each server-side job along the paths a player or operator takes: commands, key presses,
 * clicks on the tree, items, portals and data-pack reloads. Each test opens a TestWorld, acts,
 * then checks PlayerSkillData on the server and, where it is synced, ClientSkillState on the
 * client. Tests that change ModConfig or the skill registry restore them in finally blocks.
 */
package com.example.astralskilltree;

import static com.example.astralskilltree.TestWorld.skill;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.astralskilltree.client.ClientScreenShake;
import com.example.astralskilltree.client.ClientSkillState;
import com.example.astralskilltree.common.config.ModConfig;
import com.example.astralskilltree.common.player.Archetype;
import com.example.astralskilltree.common.skill.SkillRegistry;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

/** One test for each server-side job, reached the way a player or an operator reaches it. */
class GameplayJobsTest {
    @Test
    void skillDataIsSavedWithThePlayerAndKeptOrClearedOnDeath() {
        // The player is named and stored in the shared game directory, so the second world below
        // loads the same saved data.
        try (TestWorld world = TestWorld.open(TestWorld.GAME_DIR, "Keeper")) {
            // Logging out and in reloads the data; /kill and respawn show it survives a death
            // while KEEP_ON_DEATH is on.
            world.run("/astral skills givepoints @s 7", "logout", "login", "/kill", "respawn");
            assertEquals(7, world.data().skillPoints());
            assertEquals(7, ClientSkillState.data().skillPoints());
        }
        // A fresh world for the same player shows the points were written with the player's save.
        try (TestWorld world = TestWorld.open(TestWorld.GAME_DIR, "Keeper")) {
            assertEquals(7, world.data().skillPoints());
            // With KEEP_ON_DEATH off, dying clears the skill points.
            ModConfig.KEEP_ON_DEATH.set(false);
            world.run("/kill", "respawn");
            assertEquals(0, world.data().skillPoints());
        } finally {
            // Turns the setting back on for the other tests.
            ModConfig.KEEP_ON_DEATH.set(true);
        }
    }

    @Test
    void experienceFragmentsAndFirstVisitsEarnSkillPoints() {
        try (TestWorld world = TestWorld.open()) {
            world.run("/xp add @s 150", "/give @s astral_skill_tree:skill_point_fragment", "use", "portal minecraft:the_nether",
                    "/place structure minecraft:fortress", "tick 200");
            // 150 + 50 + 50 + 30 experience, and 25 for each of the two advancements the first point earns.
            assertEquals(3, world.data().skillPoints());
            assertEquals(30, world.data().skillExperience());
            assertEquals(3, ClientSkillState.data().skillPoints());
        }
    }

    @Test
    void aNodeSelectedOnTheTreeIsLearnedAndUpgradedFromItsButtons() {
        try (TestWorld world = TestWorld.open()) {
            // Five points; heavy_blow costs 1, so 4 remain after learning it.
            world.run("/astral skills givepoints @s 5", "key K");
            world.clickNode("heavy_blow");
            world.click("\"Learn\"");
            assertEquals(1, world.data().rank(skill("heavy_blow")));
            assertEquals(4, world.data().skillPoints());
            // A confirmation is drawn on the tree once the skill is learned.
            assertTrue(world.run("screen").contains("  text \"Skill learned\" at 756,112"));
            world.click("\"Upgrade\"");
            // Checked on the client copy, so the new rank was also synced back.
            assertEquals(2, ClientSkillState.data().rank(skill("heavy_blow")));
        }
    }

    @Test
    void refundingASkillOnTheTreeRemovesItsDependentsAndReturnsThePoints() {
        try (TestWorld world = TestWorld.open()) {
            world.run("/astral skills givepoints @s 10", "/xp add @s 3 levels", "key K");
            world.clickNode("heavy_blow");
            world.click("\"Learn\"");
            world.clickNode("executioner");
            world.click("\"Learn\"");
            // 10 − 1 for heavy_blow − 2 for executioner = 7.
            assertEquals(7, world.data().skillPoints());
            world.clickNode("heavy_blow");
            // Refunding heavy_blow also removes executioner, which was learned after it.
            world.click("\"Refund skill\"");
            world.click("\"Yes\"");
            assertTrue(world.data().ranks().isEmpty());
            // Both skills come back in full: 10 points again.
            assertEquals(10, world.data().skillPoints());
        }
    }

    @Test
    void resettingOnTheTreeChargesTheResetCost() {
        try (TestWorld world = TestWorld.open()) {
            world.run("/astral skills givepoints @s 10", "key K");
            world.clickNode("heavy_blow");
            world.click("\"Learn\"");
            world.click("\"Reset all\"");
            world.click("\"Yes\"");
            assertTrue(world.data().ranks().isEmpty());
            // From 10 given and 1 spent, the reset leaves 5.
            assertEquals(5, world.data().skillPoints());
        }
    }

    @Test
    void aSavedBuildIsLoadedAgainAndPaidFor() {
        try (TestWorld world = TestWorld.open()) {
            world.run("/astral skills givepoints @s 10", "key K");
            world.clickNode("heavy_blow");
            world.click("\"Learn\"");
            // The saved build holds heavy_blow at rank 1.
            world.click("\"Save build\"");
            world.click("\"Reset all\"");
            world.click("\"Yes\"");
            world.click("\"Load build\"");
            world.click("\"Yes\"");
            assertEquals(1, world.data().rank(skill("heavy_blow")));
            // Loading after the reset learns heavy_blow again and charges its 1 point: 5 − 1 = 4.
            assertEquals(4, world.data().skillPoints());
        }
    }

    @Test
    void anArchetypeIsChosenUntilTheFirstSkillLocksItAndDiscountsItsBranches() {
        try (TestWorld world = TestWorld.open()) {
            // Before any skill is learned the command may set the archetype freely.
            List<String> seen = world.run("/astral skills archetype alchemist", "/astral skills givepoints @s 5", "/xp add @s 3 levels");
            assertTrue(seen.contains("[chat] ◆ Astral » Archetype set to Alchemist"));
            world.run("key K");
            world.click("\"Progress\"");
            // The archetype button steps to the next value in enum order, Alchemist to Mage.
            world.click("\"Archetype: Alchemist\"");
            assertEquals(Archetype.MAGE, world.data().archetype());
            world.run("key ESC");
            world.clickNode("arcane_reservoir");
            world.click("\"Learn\"");
            world.clickNode("arcane_bolt");
            world.click("\"Learn\"");
            // The two learns together take 2 of the 5 points; the first of them locks the
            // archetype.
            assertEquals(3, world.data().skillPoints());
            // Once locked, the command refuses the change and names the way out, a reset.
            assertTrue(world.run("/astral skills archetype guardian").contains("[chat] ◆ Astral » Your archetype is locked while you have skills; reset them to change it"));
            assertEquals(Archetype.MAGE, world.data().archetype());
        }
    }

    @Test
    void anAbilityCastFromItsKeyHitsTheMobAndGoesOnCooldown() {
        try (TestWorld world = TestWorld.open()) {
            // Holding Z shows an aiming hint; releasing it casts the ability.
            world.run("/astral skills unlock @s shockwave", "/summon minecraft:zombie ~2 ~ ~", "hold Z", "tick");
            assertTrue(world.run("screen").contains("  text \"Aiming: Shockwave\" at 429,300"));
            assertTrue(world.run("release Z", "tick").contains("[action bar] Ability activated"));
            // The feedback packet started a camera shake on the client.
            assertTrue(shake() > 0.0F);
            LivingEntity zombie = world.mob();
            assertTrue(zombie.getHealth() < zombie.getMaxHealth());
            // The cooldown is checked against the current game time.
            assertTrue(world.data().isOnCooldown(skill("shockwave"), world.player().level().getGameTime()));
            assertEquals(1L, world.data().statistic("abilities_activated"));
        }
    }

    /** The camera shake the feedback packet started (read directly: its visible effect lasts a third of a real second). */
    private static float shake() {
        try {
            // A private static field, so it is read by reflection; getFloat(null) works because no
            // instance is needed.
            Field strength = ClientScreenShake.class.getDeclaredField("strength");
            strength.setAccessible(true);
            return strength.getFloat(null);
        } catch (ReflectiveOperationException failure) {
            // A renamed or missing field fails the test rather than reading as zero.
            throw new AssertionError(failure);
        }
    }

    @Test
    void anAbilityDraggedToAnotherSlotIsSwappedOnTheServer() {
        try (TestWorld world = TestWorld.open()) {
            // Shockwave is unlocked first and sits in slot 0 under the Z label, dash in slot 1
            // under X.
            world.run("/astral skills unlock @s shockwave", "/astral skills unlock @s dash", "key B");
            int[] from = world.find("\"Z\"");
            int[] to = world.find("\"X\"");
            world.run("drag " + from[0] + " " + from[1] + " " + to[0] + " " + to[1]);
            assertEquals(skill("dash"), world.data().abilityAt(0));
            assertEquals(skill("shockwave"), world.data().abilityAt(1));
            // The swap also reaches the client copy.
            assertEquals(skill("dash"), ClientSkillState.data().abilityAt(0));
        }
    }

    @Test
    void ironSkinLowersTheDamageThePlayerTakes() {
        try (TestWorld world = TestWorld.open()) {
            world.run("/astral skills unlock @s iron_skin", "/damage @s 10 minecraft:generic");
            // The 10-point hit takes only 9.5 of 20 health, and the saved amount is recorded as
            // mitigation.
            assertEquals(10.5F, world.player().getHealth(), 1.0E-4F);
            assertTrue(world.data().statistic("damage_mitigated_milli") > 0L);
        }
    }

    @Test
    void deepMinerSpeedsUpMiningBelowSeaLevelAndManaFillsEachSecond() {
        try (TestWorld world = TestWorld.open()) {
            world.run("/astral skills unlock @s deep_miner", "/tp 0 -10 0", "/setblock 0 -11 0 minecraft:stone");
            // At y = −11, below sea level, deep_miner speeds the break by 1.15.
            assertTrue(world.run("break 0 -11 0").contains("[break] minecraft:stone at 0, -11, 0 (speed x1.15, 0 xp)"));
            assertEquals(1L, world.data().statistic("blocks_mined"));
            world.run("tick 20");
            // One second of ticks fills 1 mana.
            assertEquals(1, world.data().mana());
        }
    }

    @Test
    void breakingBlocksCompletesTheHybridQuest() {
        try (TestWorld world = TestWorld.open()) {
            String[] lines = new String[200];
            for (int i = 0; i < 100; i++) {
                lines[2 * i] = "/setblock 0 60 0 minecraft:stone";
                lines[2 * i + 1] = "break 0 60 0";
            }
            world.run(lines);
            // The quest completes within the next 20 ticks and pays 1 point.
            assertTrue(world.run("tick 20").contains("[chat] ◆ Astral » Quest completed: Hybrid Quest I (+1 skill points)"));
            assertTrue(world.data().completedQuests().contains("hybrid_1"));
            assertEquals(1, world.data().skillPoints());
        }
    }

    @Test
    void theFirstPointAndTheFirstSkillAwardTheModsAdvancements() {
        try (TestWorld world = TestWorld.open()) {
            // 100 experience makes the first point; learning heavy_blow then spends it.
            List<String> seen = world.run("/xp add @s 100", "/astral skills givepoints @s 1", "key K");
            world.clickNode("heavy_blow");
            world.click("\"Learn\"");
            assertTrue(seen.contains("[chat] " + world.player().getScoreboardName() + " has made the advancement Spark of the Stars"));
            assertTrue(world.advancementDone("root"));
            assertTrue(world.advancementDone("first_point"));
            // An ordinary first skill does not grant legendary_skill.
            assertFalse(world.advancementDone("legendary_skill"));
        }
    }

    @Test
    void operatorCommandsNeedPermissionAndReportUnknownSkills() {
        try (TestWorld world = TestWorld.open()) {
            ServerPlayer player = world.player();
            // A command source at permission level 0 is refused, so no points are given.
            player.getServer().getCommands().performPrefixedCommand(new CommandSourceStack(player.getServer(), player, 0), "/astral skills givepoints @s 5");
            assertEquals(0, world.data().skillPoints());
            List<String> seen = world.run("/astral skills givepoints @s 5", "/astral skills unlock @s no_such_skill",
                    "/astral skills unlock @s heavy_blow", "/astral skills unlockall @s");
            assertTrue(seen.contains("[chat] ◆ Astral » Unknown skill: no_such_skill"));
            // unlockall leaves one rank entry for each skill in the registry.
            assertEquals(SkillRegistry.all().size(), world.data().ranks().size());
            // Reloading with no pack keeps the 180 built-in skills.
            assertTrue(world.run("/astral skills reload", "tick").contains("[chat] ◆ Astral » Skill data reloaded: 180 skills"));
            world.run("/astral skills reset @s");
            assertTrue(world.data().ranks().isEmpty());
            // The operator reset clears every rank and leaves the 5 given points.
            assertEquals(5, world.data().skillPoints());
        }
    }

    @Test
    void skillsFromADataPackReplaceTheTreeOnReload() throws IOException {
        // A temporary directory keeps this pack out of the shared game directory.
        Path gameDir = Files.createTempDirectory("astral-pack");
        try (TestWorld world = TestWorld.open(gameDir, "Packer")) {
            List<JsonObject> files = SkillRegistry.all().stream().map(TestWorld::skillJson).toList();
            // Only heavy_blow's cost changes, from 1 to 4.
            files.get(0).addProperty("cost", 4);
            TestWorld.writeSkillPack(gameDir, files);
            assertTrue(world.run("/astral skills reload", "tick").contains("[chat] ◆ Astral » Skill data reloaded: 180 skills"));
            assertEquals(4, SkillRegistry.get(skill("heavy_blow")).cost());
            world.run("/astral skills givepoints @s 4", "key K");
            world.clickNode("heavy_blow");
            world.click("\"Learn\"");
            // Learning it now uses all 4 given points.
            assertEquals(0, world.data().skillPoints());
        } finally {
            // Puts the built-in tree back for later tests.
            SkillRegistry.resetDefaults();
        }
    }
}
