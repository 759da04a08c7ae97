// Stand-in for Minecraft's net.minecraft.world.item.ItemStack, written for Astral Skill Tree.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    private final Item item;
    private int count;
    private int damage;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public <T> boolean has(DataComponentType<T> type) {
        return !isEmpty() && item.component(type) != null;
    }

    /** Ticks a consumable takes to use; 0 for anything else. */
    public int getUseDuration() {
        // In this stub the consumable component is a plain tick count. In Minecraft it is a record
        // whose consume seconds, times 20, give the duration.
        return has(DataComponents.CONSUMABLE) ? item.component(DataComponents.CONSUMABLE) : 0;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        setCount(count - amount);
    }

    public int getMaxStackSize() {
        return getItem().getMaxStackSize();
    }

    public boolean isDamageableItem() {
        return !isEmpty() && item.getMaxDamage() > 0;
    }

    public int getDamageValue() {
        return damage;
    }

    public void setDamageValue(int value) {
        if (this != EMPTY) damage = Math.max(0, Math.min(value, getItem().getMaxDamage()));
    }

    public int getMaxDamage() {
        return getItem().getMaxDamage();
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.damage = damage;
        return copy;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
