// Stand-in for Minecraft's net.minecraft.core.particles.ParticleOptions, written for Astral Skill Tree.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
