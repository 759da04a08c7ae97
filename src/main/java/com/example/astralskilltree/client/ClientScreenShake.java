/*
 * Produces a short camera shake. trigger records a strength and a start time, and each
 * camera-angle computation adds sine and cosine offsets to pitch, yaw and roll that fade to
 * nothing over 0.32 seconds. After that, strength is reset to 0. Both steps do nothing while the
 * screen-shake setting is off.
 */
package com.example.astralskilltree.client;

import com.example.astralskilltree.common.config.ClientConfig;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "astral_skill_tree", value = Dist.CLIENT)
public final class ClientScreenShake {
	private static long startedAt;
	private static float strength;

	private ClientScreenShake() {
	}

	public static void trigger(float requested) {
		if (!ClientConfig.SCREEN_SHAKE.get()) return;
		// Clamps the request to 0–2 and keeps the stronger of the running and new shake, while
		// always restarting the timer. For example, an active 1.5 followed by a request of 0.5
		// stays at 1.5 for a fresh 0.32 seconds.
		strength = Math.max(strength, Math.min(2.0F, Math.max(0.0F, requested)));
		startedAt = System.currentTimeMillis();
	}

	@SubscribeEvent
	public static void cameraAngles(ViewportEvent.ComputeCameraAngles event) {
		if (!ClientConfig.SCREEN_SHAKE.get() || strength <= 0.0F) return;
		double elapsed = (System.currentTimeMillis() - startedAt) / 1000.0D;
		if (elapsed >= 0.32D) {
			strength = 0.0F;
			return;
		}
		// Shake fades out linearly over the shake duration.
		float fade = (float) (1.0D - elapsed / 0.32D);
		float wave = (float) Math.sin(elapsed * 95.0D);
		event.setPitch(event.getPitch() + wave * strength * fade * 0.75F);
		event.setYaw(event.getYaw() + (float) Math.cos(elapsed * 83.0D) * strength * fade * 0.55F);
		event.setRoll(event.getRoll() + wave * strength * fade * 0.9F);
	}
}
