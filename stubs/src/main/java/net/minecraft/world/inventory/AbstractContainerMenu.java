// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu, written for Astral Skill Tree.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;

public abstract class AbstractContainerMenu {
    public abstract boolean stillValid(Player player);
}
