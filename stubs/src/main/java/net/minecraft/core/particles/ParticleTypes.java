// Stand-in for Minecraft's net.minecraft.core.particles.ParticleTypes, written for Astral Skill Tree.
package net.minecraft.core.particles;

/**
 * Fields here are unregistered named records typed ParticleOptions; Minecraft's are
 * SimpleParticleType values registered in the particle type registry.
 */
public final class ParticleTypes {
    public static final ParticleOptions CLOUD = new SimpleParticleType("cloud");
    public static final ParticleOptions ELECTRIC_SPARK = new SimpleParticleType("electric_spark");
    public static final ParticleOptions ENCHANT = new SimpleParticleType("enchant");
    public static final ParticleOptions END_ROD = new SimpleParticleType("end_rod");
    public static final ParticleOptions FLAME = new SimpleParticleType("flame");
    public static final ParticleOptions HAPPY_VILLAGER = new SimpleParticleType("happy_villager");
    public static final ParticleOptions HEART = new SimpleParticleType("heart");
    public static final ParticleOptions POOF = new SimpleParticleType("poof");
    public static final ParticleOptions PORTAL = new SimpleParticleType("portal");
    public static final ParticleOptions REVERSE_PORTAL = new SimpleParticleType("reverse_portal");
    public static final ParticleOptions SOUL_FIRE_FLAME = new SimpleParticleType("soul_fire_flame");
    public static final ParticleOptions WITCH = new SimpleParticleType("witch");

    private ParticleTypes() {
    }
}
