// Stand-in for Minecraft's net.minecraft.core.particles.DustParticleOptions, written for Astral Skill Tree.
package net.minecraft.core.particles;

public record DustParticleOptions(int color, float scale) implements ParticleOptions {
}
