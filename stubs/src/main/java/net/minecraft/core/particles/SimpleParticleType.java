// Stand-in for Minecraft's net.minecraft.core.particles.SimpleParticleType, written for Astral Skill Tree.
package net.minecraft.core.particles;

public record SimpleParticleType(String name) implements ParticleOptions {
}
