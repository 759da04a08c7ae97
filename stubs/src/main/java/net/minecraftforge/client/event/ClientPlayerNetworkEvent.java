// Stand-in for Forge's net.minecraftforge.client.event.ClientPlayerNetworkEvent, written for Astral Skill Tree.
package net.minecraftforge.client.event;

import net.minecraft.world.entity.player.Player;

public class ClientPlayerNetworkEvent {
    private final Player player;

    public ClientPlayerNetworkEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    /** Posted when the client joins a world. */
    public static class LoggingIn extends ClientPlayerNetworkEvent {
        public LoggingIn(Player player) {
            super(player);
        }
    }

    /** Posted when the client leaves a world. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut(Player player) {
            super(player);
        }
    }
}
