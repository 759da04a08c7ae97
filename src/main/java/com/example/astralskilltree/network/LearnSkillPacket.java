/*
 * Client request to learn one skill, sent as an identifier and applied on the server to the
 * sending player through SkillManager.learn.
 */
package com.example.astralskilltree.network;

import com.example.astralskilltree.common.skill.SkillManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record LearnSkillPacket(Identifier skillId) {
    public static void encode(LearnSkillPacket packet, FriendlyByteBuf buffer) {
        buffer.writeIdentifier(packet.skillId);
    }

    public static LearnSkillPacket decode(FriendlyByteBuf buffer) {
        return new LearnSkillPacket(buffer.readIdentifier());
    }

    public static void handle(LearnSkillPacket packet, CustomPayloadEvent.Context context) {
        ServerPlayer player = context.getSender();
        if (player != null) {
            // Requests from this packet pass false as the third argument to SkillManager.learn,
            // and the handler does nothing when there is no sending player.
            SkillManager.learn(player, packet.skillId, false);
        }
    }
}
