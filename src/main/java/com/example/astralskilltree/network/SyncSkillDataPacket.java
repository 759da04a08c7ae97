/*
 * Sends the player's skill state to the client as one NBT compound, which ClientSkillState takes
 * in on the physical client.
 */
package com.example.astralskilltree.network;

import com.example.astralskilltree.client.ClientSkillState;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;

public record SyncSkillDataPacket(CompoundTag data) {
    public static void encode(SyncSkillDataPacket packet, FriendlyByteBuf buffer) {
        // The whole state is one NBT compound, so its layout is agreed between the writer of the
        // tag and ClientSkillState.accept.
        buffer.writeNbt(packet.data);
    }

    public static SyncSkillDataPacket decode(FriendlyByteBuf buffer) {
        // readNbt can yield null, which is replaced by an empty compound so the handler never gets
        // null.
        CompoundTag tag = buffer.readNbt();
        return new SyncSkillDataPacket(tag == null ? new CompoundTag() : tag);
    }

    public static void handle(SyncSkillDataPacket packet, CustomPayloadEvent.Context context) {
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // Only the physical client applies the received state; other dists ignore it.
            ClientSkillState.accept(packet.data);
        }
    }
}
