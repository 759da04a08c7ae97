// Stand-in for Minecraft's net.minecraft.world.level.biome.Biome, written for Astral Skill Tree.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;
import net.minecraft.tags.BiomeTags;

/** A biome has no climate here; only its tags are used. */
public final class Biome {
    public static final Holder<Biome> PLAINS = Holder.direct(new Biome());
    public static final Holder<Biome> FOREST = Holder.direct(new Biome(), BiomeTags.IS_FOREST);
    public static final Holder<Biome> OCEAN = Holder.direct(new Biome(), BiomeTags.IS_OCEAN);
}
