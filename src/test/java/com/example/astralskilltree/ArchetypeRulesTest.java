/*
 * Tests choosing an archetype through the command and SetArchetypePacket, with LearnSkillPacket
 * locking the choice and ResetSkillsPacket releasing it. Packets go through TestWorld.send and
 * commands through run; both return the text the player sees, which the saw helper searches.
 */
package com.example.astralskilltree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.astralskilltree.common.player.Archetype;
import com.example.astralskilltree.network.LearnSkillPacket;
import com.example.astralskilltree.network.ResetSkillsPacket;
import com.example.astralskilltree.network.SetArchetypePacket;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The archetype may change until the first skill locks it; a full reset releases it. */
class ArchetypeRulesTest {
    /**
     * True when any line contains the text, so the chat prefix around a message does not matter.
     */
    private static boolean saw(List<String> seen, String text) {
        return seen.stream().anyMatch(line -> line.contains(text));
    }

    @Test
    void aLockedArchetypeRefusesTheArchetypePacketButNotTheSameArchetypeAndUnknownNamesAreReported() {
        try (TestWorld world = TestWorld.open()) {
            // One point is enough to learn arcane_reservoir next, which locks the archetype.
            world.run("/astral skills archetype mage", "/astral skills givepoints @s 1");
            world.send(new LearnSkillPacket(TestWorld.skill("arcane_reservoir")));
            // The packet carries an Archetype ordinal, so it depends on the enum's declaration
            // order.
            assertTrue(saw(world.send(new SetArchetypePacket(Archetype.SCOUT.ordinal())), "Your archetype is locked"));
            // Choosing the locked archetype again is accepted and reported as set, since nothing
            // changes.
            assertTrue(saw(world.run("/astral skills archetype mage"), "Archetype set to Mage"), "choosing the same archetype again is no change");
            assertEquals(Archetype.MAGE, world.data().archetype());

            // An unknown name is reported and leaves the archetype as it was.
            assertTrue(saw(world.run("/astral skills archetype wizard"), "Unknown archetype: wizard"));
            assertEquals(Archetype.MAGE, world.data().archetype());
        }
    }

    @Test
    void aFullResetReleasesTheLockAndOutOfRangeArchetypeOrdinalsAreIgnored() {
        try (TestWorld world = TestWorld.open()) {
            world.run("/astral skills givepoints @s 6", "/astral skills archetype mage");
            world.send(new LearnSkillPacket(TestWorld.skill("arcane_reservoir")));
            assertTrue(world.data().archetypeLocked());

            // true requests the full reset, the kind that releases the lock.
            world.send(new ResetSkillsPacket(true));
            assertFalse(world.data().archetypeLocked());
            world.send(new SetArchetypePacket(Archetype.SCOUT.ordinal()));
            assertEquals(Archetype.SCOUT, world.data().archetype());

            // values().length is one past the last ordinal and -1 one below the first; both must
            // be ignored without an [error] line, and the joined output is shown if one appears.
            List<String> seen = new ArrayList<>(world.send(new SetArchetypePacket(Archetype.values().length)));
            seen.addAll(world.send(new SetArchetypePacket(-1)));
            assertEquals(Archetype.SCOUT, world.data().archetype());
            assertFalse(saw(seen, "[error]"), String.join("\n", seen));
        }
    }
}
