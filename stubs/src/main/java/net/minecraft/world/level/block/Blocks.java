// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks, written for Astral Skill Tree.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;

/** The vanilla blocks the mod names, plus stone, ores, a campfire, a chest and wheat to build a try. */
public final class Blocks {
    /**
     * Each block's tags are fixed in its constructor here, whereas Minecraft binds block tags from
     * data pack tag files when they load.
     */
    public static final Block AIR = register("air", new Block(false, false, Set.of()));
    public static final Block STONE = register("stone", new Block(true, false, Set.of()));
    public static final Block DIRT = register("dirt", new Block(true, false, Set.of()));
    public static final Block COARSE_DIRT = register("coarse_dirt", new Block(true, false, Set.of()));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(true, false, Set.of()));
    public static final Block WATER = register("water", new Block(false, false, Set.of()));
    public static final Block LAVA = register("lava", new Block(false, false, Set.of()));
    public static final Block FROSTED_ICE = register("frosted_ice", new Block(true, false, Set.of()));
    public static final Block CAMPFIRE = register("campfire", new Block(false, true, Set.of(BlockTags.CAMPFIRES)));
    public static final Block CHEST = register("chest", new Block(true, true, Set.of()));
    public static final Block COAL_ORE = register("coal_ore", new Block(true, false, Set.of(BlockTags.COAL_ORES)));
    public static final Block COPPER_ORE = register("copper_ore", new Block(true, false, Set.of(BlockTags.COPPER_ORES)));
    public static final Block IRON_ORE = register("iron_ore", new Block(true, false, Set.of(BlockTags.IRON_ORES)));
    public static final Block GOLD_ORE = register("gold_ore", new Block(true, false, Set.of(BlockTags.GOLD_ORES)));
    public static final Block REDSTONE_ORE = register("redstone_ore", new Block(true, false, Set.of(BlockTags.REDSTONE_ORES)));
    public static final Block LAPIS_ORE = register("lapis_ore", new Block(true, false, Set.of(BlockTags.LAPIS_ORES)));
    public static final Block DIAMOND_ORE = register("diamond_ore", new Block(true, false, Set.of(BlockTags.DIAMOND_ORES)));
    public static final Block EMERALD_ORE = register("emerald_ore", new Block(true, false, Set.of(BlockTags.EMERALD_ORES)));
    public static final Block NETHER_QUARTZ_ORE = register("nether_quartz_ore", new Block(true, false, Set.of()));
    public static final Block ANCIENT_DEBRIS = register("ancient_debris", new Block(true, false, Set.of()));
    public static final Block WHEAT = register("wheat", new CropBlock());

    private static Block register(String name, Block block) {
        return BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace(name), block);
    }

    private Blocks() {
    }
}
