/*
 * Client request to refund either one skill or its whole branch, carried as a skill identifier
 * plus a flag and passed unchanged to SkillManager.refund for the sender.
 */
package com.example.astralskilltree.network;

import com.example.astralskilltree.common.skill.SkillManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record RefundSkillsPacket(Identifier skillId, boolean wholeBranch) {
    public static void encode(RefundSkillsPacket packet, FriendlyByteBuf buffer) {
        // The identifier comes first, then the flag, and decode reads them in that order.
        buffer.writeIdentifier(packet.skillId);
        buffer.writeBoolean(packet.wholeBranch);
    }

    public static RefundSkillsPacket decode(FriendlyByteBuf buffer) {
        return new RefundSkillsPacket(buffer.readIdentifier(), buffer.readBoolean());
    }

    public static void handle(RefundSkillsPacket packet, CustomPayloadEvent.Context context) {
        ServerPlayer player = context.getSender();
        if (player != null) {
            // wholeBranch is forwarded as sent, so choosing single or branch refund, and any
            // checks on it, is up to SkillManager.refund.
            SkillManager.refund(player, packet.skillId, packet.wholeBranch);
        }
    }
}
