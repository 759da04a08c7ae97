// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntity, written for Astral Skill Tree.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public record BlockEntity(BlockPos pos, BlockState state) {
}
