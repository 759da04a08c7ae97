/*
 * Sends the client's aura, trail and particle-density settings to the server in one packet. The
 * values are read at call time, so a later configuration change reaches the server only through
 * another call.
 */
package com.example.astralskilltree.client;

import com.example.astralskilltree.common.config.ClientConfig;
import com.example.astralskilltree.network.NetworkHandler;
import com.example.astralskilltree.network.VisualPreferencesPacket;

import net.minecraftforge.network.PacketDistributor;

public final class ClientVisualPreferences {
	private ClientVisualPreferences() {
	}

	public static void synchronize() {
		NetworkHandler.CHANNEL.send(new VisualPreferencesPacket(ClientConfig.SHOW_COSMETIC_AURAS.get(),
				ClientConfig.SHOW_COSMETIC_TRAILS.get(), ClientConfig.PARTICLE_DENSITY.get()),
				PacketDistributor.SERVER.noArg());
	}
}
