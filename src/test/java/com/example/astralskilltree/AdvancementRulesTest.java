package com.example.astralskilltree;

import static com.example.astralskilltree.TestWorld.skill;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class AdvancementRulesTest {
    private static final String KILL_DRAGON = "/damage @e[type=minecraft:ender_dragon] 500 minecraft:player_attack by @s";

    private static boolean done(TestWorld world, String path) {
        ServerPlayer player = world.player();
        AdvancementHolder holder = player.getServer().getAdvancements().get(skill(path));
        return player.getAdvancements().getOrStartProgress(holder).isDone();
    }

    @Test
    void aBossKillCountsForBossBreakerOnlyRightAfterAnAbility() {
        try (TestWorld world = TestWorld.open()) {
            world.run("/summon minecraft:ender_dragon ~3 ~ ~", KILL_DRAGON);
            assertTrue(world.data().defeatedBosses().contains("minecraft:ender_dragon"));
            assertFalse(done(world, "boss_ability"));
            world.run("/astral skills unlock @s shockwave", "/summon minecraft:ender_dragon ~3 ~ ~", "key Z", "tick 150", KILL_DRAGON);
            assertFalse(done(world, "boss_ability"));
            world.run("/summon minecraft:ender_dragon ~3 ~ ~", "tick 300", "key Z", KILL_DRAGON);
            assertTrue(done(world, "boss_ability"));
        }
    }

    @Test
    void aStrongKillIsFlawlessOnlyWithoutDamageInTheThirtySecondsBefore() {
        try (TestWorld world = TestWorld.open()) {
            world.run("/damage @s 2 minecraft:generic", "tick 590", "/summon minecraft:iron_golem ~3 ~ ~",
                    "/damage @e[type=minecraft:iron_golem] 200 minecraft:player_attack by @s");
            assertFalse(done(world, "flawless_hunter"));
            world.run("tick 10", "/summon minecraft:iron_golem ~3 ~ ~", "/damage @e[type=minecraft:iron_golem] 200 minecraft:player_attack by @s");
            assertTrue(done(world, "flawless_hunter"));
        }
    }
}
