// Stand-in for Minecraft's net.minecraft.tags.BlockTags, written for Astral Skill Tree.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/** Block tags; each block of Blocks names the tags it is in. */
public final class BlockTags {
    public static final TagKey<Block> COAL_ORES = tag("coal_ores");
    public static final TagKey<Block> COPPER_ORES = tag("copper_ores");
    public static final TagKey<Block> IRON_ORES = tag("iron_ores");
    public static final TagKey<Block> GOLD_ORES = tag("gold_ores");
    public static final TagKey<Block> REDSTONE_ORES = tag("redstone_ores");
    public static final TagKey<Block> LAPIS_ORES = tag("lapis_ores");
    public static final TagKey<Block> DIAMOND_ORES = tag("diamond_ores");
    public static final TagKey<Block> EMERALD_ORES = tag("emerald_ores");
    public static final TagKey<Block> CAMPFIRES = tag("campfires");

    private static TagKey<Block> tag(String name) {
        return TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
    }

    private BlockTags() {
    }
}
