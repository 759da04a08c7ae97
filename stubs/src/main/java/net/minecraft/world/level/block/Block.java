// Stand-in for Minecraft's net.minecraft.world.level.block.Block, written for Astral Skill Tree.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

/** A block kind: whether it is solid (a full cube) or holds a block entity, and its tags. */
public class Block {
    private final boolean solid;
    private final boolean blockEntity;
    private final Set<TagKey<Block>> tags;

    public Block(boolean solid, boolean blockEntity, Set<TagKey<Block>> tags) {
        this.solid = solid;
        this.blockEntity = blockEntity;
        this.tags = tags;
    }

    public BlockState defaultBlockState() {
        // New each call; the game returns one cached state.
        return new BlockState(this, 0);
    }

    public boolean isSolid() {
        return solid;
    }

    public boolean hasBlockEntity() {
        return blockEntity;
    }

    public boolean isIn(TagKey<Block> tag) {
        return tags.contains(tag);
    }
}
