// Stand-in for Forge's net.minecraftforge.network.PacketDistributor, written for Astral Skill Tree.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

/** Where a packet goes: to one player's client, or from this client to the server. */
public final class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>();

    public PacketTarget with(T player) {
        return new PacketTarget(this, (ServerPlayer) player);
    }

    public PacketTarget noArg() {
        return new PacketTarget(this, null);
    }

    public record PacketTarget(PacketDistributor<?> distributor, ServerPlayer player) {
    }
}
