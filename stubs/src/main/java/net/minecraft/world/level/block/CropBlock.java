// Stand-in for Minecraft's net.minecraft.world.level.block.CropBlock, written for Astral Skill Tree.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.world.level.block.state.BlockState;

/** A crop growing through ages 0 to 7. */
public class CropBlock extends Block {
    public CropBlock() {
        super(false, false, Set.of());
    }

    public int getMaxAge() {
        return 7;
    }

    public int getAge(BlockState state) {
        return state.age();
    }

    public boolean isMaxAge(BlockState state) {
        return getAge(state) >= getMaxAge();
    }

    public BlockState getStateForAge(int age) {
        return new BlockState(this, Math.max(0, Math.min(age, getMaxAge())));
    }
}
