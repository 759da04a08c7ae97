// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState, written for Astral Skill Tree.
package net.minecraft.world.level.block.state;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** A block and its age (the only property the stand-in keeps). */
public record BlockState(Block block, int age) {
    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return block.isIn(tag);
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }
}
