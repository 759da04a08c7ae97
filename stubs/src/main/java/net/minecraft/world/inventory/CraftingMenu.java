// Stand-in for Minecraft's net.minecraft.world.inventory.CraftingMenu (no recipes), written for Astral Skill Tree.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class CraftingMenu extends AbstractContainerMenu {
    private final ContainerLevelAccess access;

    public CraftingMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        this.access = access;
    }

    @Override
    public boolean stillValid(Player player) {
        // Unlike Minecraft, this never checks that the block is still a crafting table.
        return Vec3.atCenterOf(access.pos()).distanceToSqr(player.position()) <= 64.0;
    }
}
