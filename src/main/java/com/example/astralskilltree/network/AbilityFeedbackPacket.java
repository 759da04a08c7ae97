/*
 * Carries one float from server to client and, on the client, hands it to ClientScreenShake to
 * start a screen shake of that strength.
 */
package com.example.astralskilltree.network;

import com.example.astralskilltree.client.ClientScreenShake;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * Server-to-client screen shake cue. The payload contains only the shake strength.
 */
public record AbilityFeedbackPacket(float shakeStrength) {
    public static void encode(AbilityFeedbackPacket packet, FriendlyByteBuf buffer) {
        // The float is the whole payload, so decode must read exactly one float back.
        buffer.writeFloat(packet.shakeStrength);
    }

    public static AbilityFeedbackPacket decode(FriendlyByteBuf buffer) {
        return new AbilityFeedbackPacket(buffer.readFloat());
    }

    public static void handle(AbilityFeedbackPacket packet, CustomPayloadEvent.Context context) {
        // The handler acts only on the physical client, and a NaN or infinite strength read from
        // the wire is dropped before it reaches the shake effect.
        if (FMLEnvironment.dist == Dist.CLIENT && Float.isFinite(packet.shakeStrength)) {
            ClientScreenShake.trigger(packet.shakeStrength);
        }
    }
}
