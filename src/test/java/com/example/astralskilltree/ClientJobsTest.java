/*
 * Exercises the client through TestWorld's scripted input: key presses, clicks on labelled
 * widgets, typing, hovering, dragging and dumps of the screen. Several assertions match exact dump
 * lines with their positions, so they follow the current layout. Tests that change ClientConfig or
 * ModConfig put the values back in a finally block.
 */
package com.example.astralskilltree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.astralskilltree.client.ClientSkillState;
import com.example.astralskilltree.common.config.ClientConfig;
import com.example.astralskilltree.common.config.ModConfig;
import com.example.astralskilltree.common.player.PlayerVisualPreferences;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.KeyMapping;
import org.junit.jupiter.api.Test;

/** One test for each client job: screens, keys, the HUD and what the client is told. */
class ClientJobsTest {
    @Test
    void settingsAreSavedAndSentToTheServerForCosmetics() throws IOException {
        try (TestWorld world = TestWorld.open()) {
            // K opens the skill tree, as the join hint in a later test also says.
            world.run("key K");
            world.click("\"Settings\"");
            // One click turns auras off and one moves particle density below 1.00.
            world.click("\"Form auras: ON\"");
            world.click("\"Particle density: 1.00\"");
            assertFalse(ClientConfig.SHOW_COSMETIC_AURAS.get());
            // Read back from the client config file, showing the click was written to disk.
            assertTrue(Files.readString(TestWorld.GAME_DIR.resolve("config/astral_skill_tree-client.toml")).contains("show_cosmetic_auras = false"));
            // The server keeps these preferences per player UUID; matching them shows the client
            // sent its settings over.
            PlayerVisualPreferences.Preferences preferences = PlayerVisualPreferences.get(world.player().getUUID());
            assertFalse(preferences.auras());
            assertTrue(ClientConfig.PARTICLE_DENSITY.get() < 1.0D);
            assertEquals(ClientConfig.PARTICLE_DENSITY.get(), preferences.density());
            // Changing single settings by hand moves the quality preset to CUSTOM.
            assertEquals(ClientConfig.QualityPreset.CUSTOM, ClientConfig.QUALITY_PRESET.get());
        } finally {
            // Puts the HIGH preset and auras back and saves, so the file left for later tests
            // holds them.
            ClientConfig.applyPreset(ClientConfig.QualityPreset.HIGH);
            ClientConfig.SHOW_COSMETIC_AURAS.set(true);
            ClientConfig.save();
        }
    }

    @Test
    void theKeysHaveEnglishLabelsAndTheJoinHintsFollowTheJoin() {
        try (TestWorld world = TestWorld.open()) {
            // Each label is the mapping's key name, taken in the order the mappings are listed.
            assertEquals(List.of("K", "Z", "X", "C", "V", "G", "B"), world.client().options.keyMappings.stream()
                    .map(KeyMapping::getTranslatedKeyMessage).map(label -> label.getString()).toList());
            // The join hint appears within 40 ticks of joining.
            assertTrue(world.run("tick 40").contains("[chat]   ◆ Press K to open the skill tree."));
        }
    }

    @Test
    void theTreeIsSearchedFilteredAndExplainedOnHover() {
        try (TestWorld world = TestWorld.open()) {
            world.run("key K");
            world.click("\"Search skills…\"");
            // After typing blink only blink's icon is drawn; the position after " at " is cut off
            // so the check does not hang on layout.
            world.run("type blink", "key RIGHT");
            assertEquals(List.of("  image astral_skill_tree:textures/gui/skills/blink.png"), world.run("screen").stream()
                    .filter(line -> line.contains("image")).map(line -> line.substring(0, line.indexOf(" at "))).toList());
            // The tree is reopened before the branch filter is tried.
            world.run("key ESC", "key K");
            world.click("\"All branches\"");
            assertTrue(world.run("screen").stream().anyMatch(line -> line.contains("widget AstralButton \"Strength\"")));
            int[] node = world.find("/skills/heavy_blow.png");
            // Hovering over heavy_blow's icon shows its price of 1.
            assertTrue(world.run("hover " + node[0] + " " + node[1], "screen").stream().anyMatch(line -> line.contains("\"Cost: 1 points\"")));
            // RU switches the game language, after which the language button reads EN and the
            // branch button shows the Russian label.
            world.click("\"RU\"");
            assertEquals("ru_ru", world.client().getLanguageManager().getSelected());
            assertTrue(world.run("screen").stream().anyMatch(line -> line.contains("widget AstralButton \"EN\"")));
            assertTrue(world.run("screen").stream().anyMatch(line -> line.contains("widget AstralButton \"Сила\"")));
            world.click("\"EN\"");
            // Switching back reaches the saved options as en_us.
            assertEquals("en_us", world.client().options.languageCode);
        }
    }

    @Test
    void theProgressScreenShowsStatisticsAndTheArchetypeQuests() {
        try (TestWorld world = TestWorld.open()) {
            // Statistics reach the client with the next periodic sync, at most five seconds later.
            world.run("/setblock 0 60 0 minecraft:stone", "break 0 60 0", "tick 100", "key K");
            // The default archetype is Hybrid, so its first quest is shown, counting the one block
            // just broken out of 100.
            world.click("\"Progress\"");
            List<String> quests = world.run("screen");
            assertTrue(quests.contains("  text \"Hybrid Quest I\" at 102,121"));
            assertTrue(quests.contains("  text \"1 / 100\" at 409,186"));
            world.click("\"Statistics\"");
            List<String> statistics = world.run("screen");
            // The statistics tab shows blocks mined as 1, the same break as above.
            assertTrue(statistics.contains("  text \"Blocks mined\" at 101,401"));
            assertTrue(statistics.contains("  text \"1\" at 101,419"));
        }
    }

    @Test
    void theHudShowsProgressManaAbilitiesAndTheActiveForm() {
        try (TestWorld world = TestWorld.open()) {
            world.run("/xp add @s 30", "/astral skills unlock @s arcane_bolt", "/astral skills unlock @s strength_node_12", "key X", "tick 18");
            List<String> hud = world.run("screen");
            // 30 experience, and 25 for the advancement of the first ability.
            assertTrue(hud.contains("  text \"Skill XP 55 / 100\" at 429,486"));
            // The HUD lines are matched at exact positions, so moving an element fails these
            // checks.
            assertTrue(hud.contains("  text \"Mana 1/100\" at 593,525"));
            assertTrue(hud.contains("  text \"15\" at 607,482"));
            assertTrue(hud.contains("  text \"Form: Juggernaut Form\" at 398,12"));
        }
    }

    @Test
    void actionResultsAndServerLimitsReachTheClient() {
        try (TestWorld world = TestWorld.open()) {
            // The cap is set to 2 so the value the client holds can be told from the 5 put back in
            // the finally block.
            ModConfig.MAX_SKILL_RANK.set(2);
            // arcane_bolt is unlocked with no mana, so Z reports the shortage on the action bar
            // and the client records a failure.
            assertTrue(world.run("/astral skills unlock @s arcane_bolt", "key Z").contains("[action bar] Not enough mana"));
            assertEquals(2, ClientSkillState.maximumSkillRank());
            assertFalse(ClientSkillState.lastSuccess());
        } finally {
            ModConfig.MAX_SKILL_RANK.set(5);
        }
    }
}
