// Stand-in for Minecraft's net.minecraft.tags.BiomeTags, written for Astral Skill Tree.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.biome.Biome;

public final class BiomeTags {
    public static final TagKey<Biome> IS_FOREST = tag("is_forest");
    public static final TagKey<Biome> IS_OCEAN = tag("is_ocean");

    private static TagKey<Biome> tag(String name) {
        return TagKey.create(Registries.BIOME, Identifier.withDefaultNamespace(name));
    }

    private BiomeTags() {
    }
}
