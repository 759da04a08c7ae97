// Stand-in for Forge's net.minecraftforge.event.entity.player.ItemFishedEvent, written for Astral Skill Tree.
package net.minecraftforge.event.entity.player;

import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Unlike Forge's event, this stub carries no fishing hook or rod damage.
 */
public class ItemFishedEvent extends PlayerEvent {
    private final List<ItemStack> drops;

    public ItemFishedEvent(Player player, List<ItemStack> drops) {
        super(player);
        this.drops = drops;
    }

    public List<ItemStack> getDrops() {
        return drops;
    }
}
