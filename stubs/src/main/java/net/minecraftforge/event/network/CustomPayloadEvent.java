// Stand-in for Forge's net.minecraftforge.event.network.CustomPayloadEvent, written for Astral Skill Tree.
package net.minecraftforge.event.network;

import net.minecraft.server.level.ServerPlayer;

public final class CustomPayloadEvent {
    /** The side a packet arrived on: the sending player for packets to the server, null for packets to the client. */
    public static final class Context {
        private final ServerPlayer sender;

        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        public ServerPlayer getSender() {
            return sender;
        }
    }

    private CustomPayloadEvent() {
    }
}
