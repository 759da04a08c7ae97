// Stand-in for Forge's net.minecraftforge.event.TickEvent, written for Astral Skill Tree.
package net.minecraftforge.event;

import net.minecraft.world.entity.player.Player;

public final class TickEvent {
    public static final class PlayerTickEvent {
        /** Posted at the end of each tick of a player. */
        public record Post(Player player) {
        }

        private PlayerTickEvent() {
        }
    }

    public static final class ClientTickEvent {
        /** Posted at the end of each client tick. */
        public record Post() {
        }

        private ClientTickEvent() {
        }
    }

    private TickEvent() {
    }
}
