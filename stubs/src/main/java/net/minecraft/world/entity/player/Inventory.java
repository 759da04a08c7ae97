// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory, written for Astral Skill Tree.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** The 36 main slots of a player; slot {@link #selected} is the one in hand. */
public class Inventory {
    public static final int SIZE = 36;
    private final List<ItemStack> items = new ArrayList<>(Collections.nCopies(SIZE, ItemStack.EMPTY));
    public int selected;

    public int getContainerSize() {
        return SIZE;
    }

    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
    }

    public ItemStack getSelectedItem() {
        return items.get(selected);
    }

    public List<ItemStack> getNonEquipmentItems() {
        return Collections.unmodifiableList(items);
    }

    /** Merges into matching stacks, then empty slots; the stack shrinks by what was taken. */
    public boolean add(ItemStack stack) {
        for (int slot = 0; slot < SIZE && !stack.isEmpty(); slot++) {
            ItemStack current = items.get(slot);
            if (!current.isEmpty() && current.getItem() == stack.getItem() && !current.isDamageableItem()) {
                int moved = Math.min(stack.getCount(), current.getMaxStackSize() - current.getCount());
                current.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int slot = 0; slot < SIZE && !stack.isEmpty(); slot++) {
            if (items.get(slot).isEmpty()) {
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                ItemStack placed = stack.copy();
                placed.setCount(moved);
                items.set(slot, placed);
                stack.shrink(moved);
            }
        }
        return stack.isEmpty();
    }
}
