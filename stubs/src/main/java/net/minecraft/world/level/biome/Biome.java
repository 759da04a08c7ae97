// Stand-in for Minecraft's net.minecraft.world.level.biome.Biome, written for Astral Skill Tree.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

/** A biome has no climate here; every level is plains. */
public final class Biome {
    public static final Holder<Biome> PLAINS = Holder.direct(new Biome());
}
