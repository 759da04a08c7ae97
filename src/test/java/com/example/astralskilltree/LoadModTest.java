/*
 * Opens a world once and checks what loading the mod left in place. The fragment item is
 * registered under the mod's id, and the common and client config files are written to the game
 * directory. It also checks for 180 skills in the registry, a built network channel, the listed
 * event subscribers registered with the loader, and the skill capability attached to the player.
 */
package com.example.astralskilltree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.astralskilltree.client.ClientEventHandler;
import com.example.astralskilltree.client.ModKeyMappings;
import com.example.astralskilltree.common.command.AstralCommands;
import com.example.astralskilltree.common.event.CommonEventHandler;
import com.example.astralskilltree.common.item.ModItems;
import com.example.astralskilltree.common.player.PlayerSkillProvider;
import com.example.astralskilltree.common.skill.SkillRegistry;
import com.example.astralskilltree.network.NetworkHandler;

import java.nio.file.Files;

import net.minecraft.core.registries.BuiltInRegistries;
import org.junit.jupiter.api.Test;
import standin.ModLoader;

class LoadModTest {
    @Test
    void loadingTheModRegistersItsPartsAndWritesBothConfigs() {
        try (TestWorld world = TestWorld.open()) {
            // assertSame checks that the registry holds the very object ModItems supplies, not
            // just some item under that name.
            assertSame(ModItems.SKILL_POINT_FRAGMENT.get(), BuiltInRegistries.ITEM.getOptional(TestWorld.skill("skill_point_fragment")).orElseThrow());
            assertTrue(Files.exists(TestWorld.GAME_DIR.resolve("config/astral_skill_tree-common.toml")));
            assertTrue(Files.exists(TestWorld.GAME_DIR.resolve("config/astral_skill_tree-client.toml")));
            assertEquals(180, SkillRegistry.all().size());
            assertTrue(NetworkHandler.CHANNEL.isBuilt());
            // containsAll only requires these five classes to be among the subscribers; others may
            // be present too.
            assertTrue(ModLoader.subscribers().containsAll(java.util.List.of(CommonEventHandler.class, PlayerSkillProvider.Events.class,
                    AstralCommands.class, ClientEventHandler.class, ModKeyMappings.class)));
            assertTrue(world.player().getCapability(PlayerSkillProvider.CAPABILITY).isPresent());
        }
    }
}
