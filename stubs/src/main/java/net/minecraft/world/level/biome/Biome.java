// Stand-in for Minecraft's net.minecraft.world.level.biome.Biome, written for Astral Skill Tree.
package net.minecraft.world.level.biome;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BiomeTags;

/** A biome has no climate here, only the tags it is in. */
public final class Biome {
    public static final Holder<Biome> PLAINS = Holder.direct(new Biome());
    /** The biomes /fillbiome can set, by id. */
    public static final Map<Identifier, Holder<Biome>> BY_ID = Map.of(
            Identifier.withDefaultNamespace("plains"), PLAINS,
            Identifier.withDefaultNamespace("forest"), new Holder.Direct<>(new Biome(), Set.of(BiomeTags.IS_FOREST)),
            Identifier.withDefaultNamespace("ocean"), new Holder.Direct<>(new Biome(), Set.of(BiomeTags.IS_OCEAN)));
}
