/*
 * Checks that SkillRegistry.replaceAll refuses an invalid tree and keeps the current one, and that
 * a skill data pack loaded by reload is taken only when complete and valid. Trees are built from
 * copies of the built-in nodes with one node changed, and each rejection is proven by the registry
 * still holding the same heavy_blow object and 180 nodes. The registry is static, so resetDefaults
 * runs after every test.
 */
package com.example.astralskilltree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.example.astralskilltree.common.skill.SkillDefinition;
import com.example.astralskilltree.common.skill.SkillRegistry;
import com.example.astralskilltree.common.skill.SkillRequirements;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** SkillRegistry.replaceAll's checks, and the data-pack reload listener keeping the last valid tree. */
class CatalogueRulesTest {
    private static final Identifier HEAVY_BLOW = TestWorld.skill("heavy_blow");
    /**
     * An id absent from the tree, used to make dangling references.
     */
    private static final Identifier MISSING = TestWorld.skill("missing");

    @AfterEach
    void restoreTheBuiltInTree() {
        // replaceAll and reloads change the static registry, so each test puts the built-in tree
        // back.
        SkillRegistry.resetDefaults();
    }

    /** The built-in tree with heavy_blow (the first node) replaced. */
    private static List<SkillDefinition> withHeavyBlow(int cost, List<Identifier> requires, List<Identifier> requiresAny, List<Identifier> conflicts) {
        // A copy, so changing the list here leaves the registry's own list alone.
        List<SkillDefinition> nodes = new ArrayList<>(SkillRegistry.all());
        SkillDefinition d = nodes.get(0);
        SkillRequirements r = d.requirements();
        // Every field but cost, requires, requiresAny and conflicts is carried over, so a
        // rejection can only come from the changed ones.
        nodes.set(0, new SkillDefinition(d.id(), d.branch(), d.type(), d.x(), d.y(), cost, d.maxRank(), d.level(), requires, requiresAny,
                new SkillRequirements(r.minPlayerLevel(), r.advancement(), r.visitedDimensions(), r.defeatedBosses(), conflicts),
                d.icon(), d.effect(), d.activationSound(), d.visualEffect(), d.major()));
        return nodes;
    }

    private static void assertRejected(List<SkillDefinition> nodes) {
        SkillDefinition before = SkillRegistry.get(HEAVY_BLOW);
        assertThrows(IllegalArgumentException.class, () -> SkillRegistry.replaceAll(nodes));
        // assertSame shows the registry still holds the very same heavy_blow object, so nothing
        // was replaced in part.
        assertSame(before, SkillRegistry.get(HEAVY_BLOW));
        assertEquals(180, SkillRegistry.all().size());
    }

    @Test
    void replaceAllRejectsShortDuplicateDanglingOrCyclicTreesAndKeepsTheCurrentOne() {
        // Filled before its nodes are copied; the lists below start from its 180 nodes.
        SkillRegistry.bootstrap();
        List<SkillDefinition> short179 = new ArrayList<>(SkillRegistry.all());
        // Removing index 179 leaves 179 nodes, one short of 180.
        short179.remove(179);
        assertRejected(short179);
        List<SkillDefinition> duplicate = new ArrayList<>(SkillRegistry.all());
        // The last slot repeats heavy_blow, giving a duplicate id while the count stays 180.
        duplicate.set(179, duplicate.get(0));
        assertRejected(duplicate);
        // MISSING in requires, then in requiresAny, then in conflicts: each dangling reference is
        // refused.
        assertRejected(withHeavyBlow(1, List.of(MISSING), List.of(), List.of()));
        assertRejected(withHeavyBlow(1, List.of(), List.of(MISSING), List.of()));
        assertRejected(withHeavyBlow(1, List.of(), List.of(), List.of(MISSING)));
        // The cyclic case of the test's name: heavy_blow made to require blood_momentum is
        // refused.
        assertRejected(withHeavyBlow(1, List.of(TestWorld.skill("blood_momentum")), List.of(), List.of()));

        // With no references added the tree passes, and its cost of 9 replaces the built-in 1.
        SkillRegistry.replaceAll(withHeavyBlow(9, List.of(), List.of(), List.of()));
        assertEquals(9, SkillRegistry.get(HEAVY_BLOW).cost());
    }

    @Test
    void aBrokenOrShortDataPackLeavesTheTreeInPlace() throws IOException {
        // A fresh temporary game directory keeps the written pack away from the shared one.
        Path gameDir = Files.createTempDirectory("astral-pack");
        try (TestWorld world = TestWorld.open(gameDir, "PackTester")) {
            // Each node in its JSON form; these objects are changed in place, so later packs share
            // the edit below.
            List<JsonObject> files = SkillRegistry.all().stream().map(TestWorld::skillJson).toList();
            // Each broken pack also prices heavy_blow at 5: were it taken, the cost would show it.
            files.get(0).addProperty("cost", 5);
            // Each broken pack breaks only the second file: an unknown effect type, an unknown
            // branch, or a cost of 0.
            assertKept(world, gameDir, files, executioner -> executioner.getAsJsonObject("effect").addProperty("type", "teleport_home"));
            assertKept(world, gameDir, files, executioner -> executioner.addProperty("branch", "cooking"));
            assertKept(world, gameDir, files, executioner -> executioner.addProperty("cost", 0));
            // subList(0, 179) leaves out only the last file, so the pack is valid except for its
            // size.
            TestWorld.writeSkillPack(gameDir, files.subList(0, 179));
            world.run("/astral skills reload", "tick");
            assertEquals(1, SkillRegistry.get(HEAVY_BLOW).cost(), "179 files are too few");
        }
    }

    private static void assertKept(TestWorld world, Path gameDir, List<JsonObject> files, Consumer<JsonObject> breakExecutioner) {
        // Deep copies keep each break out of the shared files list, so the next call starts from
        // unbroken JSON.
        List<JsonObject> broken = files.stream().map(JsonObject::deepCopy).toList();
        breakExecutioner.accept(broken.get(1));
        TestWorld.writeSkillPack(gameDir, broken);
        world.run("/astral skills reload", "tick");
        // 1 is the built-in price; a pack that was taken would show 5.
        assertEquals(1, SkillRegistry.get(HEAVY_BLOW).cost());
        assertEquals(180, SkillRegistry.all().size());
    }
}
