/*
 * Carries a player's aura, trail and particle-density choices to the server, which stores them
 * under the sender's UUID. The fields go on the wire as two booleans and then a double, and decode
 * reads them back in that same order.
 */
package com.example.astralskilltree.network;

import com.example.astralskilltree.common.player.PlayerVisualPreferences;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record VisualPreferencesPacket(boolean auras, boolean trails, double particleDensity) {
    public static void encode(VisualPreferencesPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.auras); buf.writeBoolean(msg.trails); buf.writeDouble(msg.particleDensity);
    }
    public static VisualPreferencesPacket decode(FriendlyByteBuf buf) {
        return new VisualPreferencesPacket(buf.readBoolean(), buf.readBoolean(), buf.readDouble());
    }
    public static void handle(VisualPreferencesPacket msg, CustomPayloadEvent.Context ctx) {
        ServerPlayer player = ctx.getSender();
        // NaN or infinite densities are rejected, but no range is checked, so a value like -3.0 or
        // 1e9 is still stored.
        if (player != null && Double.isFinite(msg.particleDensity)) PlayerVisualPreferences.set(player.getUUID(), msg.auras, msg.trails, msg.particleDensity);
    }
}
