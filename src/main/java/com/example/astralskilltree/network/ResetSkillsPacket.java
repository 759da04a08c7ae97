/*
 * Client request to reset the sender's skills, which the server carries out only when the packet's
 * confirmation flag is set.
 */
package com.example.astralskilltree.network;

import com.example.astralskilltree.common.skill.SkillManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record ResetSkillsPacket(boolean confirmed) {
    public static void encode(ResetSkillsPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.confirmed);
    }

    public static ResetSkillsPacket decode(FriendlyByteBuf buffer) {
        return new ResetSkillsPacket(buffer.readBoolean());
    }

    public static void handle(ResetSkillsPacket packet, CustomPayloadEvent.Context context) {
        ServerPlayer player = context.getSender();
        // A packet with confirmed false is decoded but does nothing, so only an explicitly
        // confirmed request reaches SkillManager.reset.
        if (player != null && packet.confirmed) {
            SkillManager.reset(player);
        }
    }
}
