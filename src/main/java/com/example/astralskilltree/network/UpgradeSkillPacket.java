/*
 * Carries one skill identifier from a client to the server, where the handler asks SkillManager to
 * learn that skill for the sending player. Encode writes exactly one identifier and decode reads
 * exactly one, so both must change together.
 */
package com.example.astralskilltree.network;

import com.example.astralskilltree.common.skill.SkillManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record UpgradeSkillPacket(Identifier skillId) {
    public static void encode(UpgradeSkillPacket packet, FriendlyByteBuf buf) {
        buf.writeIdentifier(packet.skillId);
    }

    public static UpgradeSkillPacket decode(FriendlyByteBuf buf) {
        return new UpgradeSkillPacket(buf.readIdentifier());
    }

    public static void handle(UpgradeSkillPacket msg, CustomPayloadEvent.Context ctx) {
        ServerPlayer player = ctx.getSender();
        // With no sending player there is no one to give the skill to, so the packet is dropped.
        if (player != null) SkillManager.learn(player, msg.skillId, true);
    }
}
