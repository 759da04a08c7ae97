// Stand-in for Forge's net.minecraftforge.event.level.BlockEvent, written for Astral Skill Tree.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

/**
 * This has no level, unlike Forge's getLevel().
 */
public class BlockEvent {
    private final BlockPos pos;
    private final BlockState state;

    public BlockEvent(BlockPos pos, BlockState state) {
        this.pos = pos;
        this.state = state;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getState() {
        return state;
    }

    /** Posted when a player breaks a block; the experience it drops may be changed. */
    public static class BreakEvent extends BlockEvent {
        private final Player player;
        private int expToDrop;

        public BreakEvent(BlockPos pos, BlockState state, Player player, int expToDrop) {
            super(pos, state);
            this.player = player;
            this.expToDrop = expToDrop;
        }

        public Player getPlayer() {
            return player;
        }

        public int getExpToDrop() {
            return expToDrop;
        }

        public void setExpToDrop(int exp) {
            expToDrop = exp;
        }
    }
}
