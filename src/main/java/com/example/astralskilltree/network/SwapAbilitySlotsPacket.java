/*
 * Asks the server to swap two ability slots for the sender. The handler checks the player's state
 * and both indices, then lets the player's skill data perform the swap. It syncs skill state back
 * to the client only when the swap reports a change.
 */
package com.example.astralskilltree.network;

import com.example.astralskilltree.common.player.PlayerSkillData;
import com.example.astralskilltree.common.player.PlayerSkillProvider;
import com.example.astralskilltree.common.skill.SkillManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

/** Client-requested swap of two ability slots. */
public record SwapAbilitySlotsPacket(int fromSlot, int toSlot) {
    public static void encode(SwapAbilitySlotsPacket packet, FriendlyByteBuf buffer) {
        // fromSlot is written before toSlot, and decode reads them in that order.
        buffer.writeVarInt(packet.fromSlot);
        buffer.writeVarInt(packet.toSlot);
    }

    public static SwapAbilitySlotsPacket decode(FriendlyByteBuf buffer) {
        return new SwapAbilitySlotsPacket(buffer.readVarInt(), buffer.readVarInt());
    }

    public static void handle(SwapAbilitySlotsPacket packet, CustomPayloadEvent.Context context) {
        ServerPlayer player = context.getSender();
        // Dead players and spectators cannot rearrange slots, so their requests are dropped.
        if (player == null || !player.isAlive() || player.isSpectator()) {
            return;
        }
        // Both indices must lie in 0 to MAX_ABILITY_SLOTS minus one; equal indices pass this
        // check, and the outcome is left to swapAbilitySlots.
        if (packet.fromSlot < 0 || packet.fromSlot >= PlayerSkillData.MAX_ABILITY_SLOTS || packet.toSlot < 0 || packet.toSlot >= PlayerSkillData.MAX_ABILITY_SLOTS) {
            return;
        }
        PlayerSkillProvider.get(player).ifPresent(data -> {
            // A sync goes out only when swapAbilitySlots returns true, so a swap that reports no
            // change sends nothing.
            if (data.swapAbilitySlots(packet.fromSlot, packet.toSlot)) {
                SkillManager.synchronize(player);
            }
        });
    }
}
