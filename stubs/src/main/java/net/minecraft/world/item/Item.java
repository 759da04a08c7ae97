// Stand-in for Minecraft's net.minecraft.world.item.Item, written for Astral Skill Tree.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Item {
    private final ResourceKey<Item> id;
    private final int maxStackSize;
    private final int maxDamage;
    private final EquipmentSlot armorSlot;
    private final int armor;
    private final Map<DataComponentType<?>, Object> components;

    public Item(Properties properties) {
        if (properties.id == null) throw new NullPointerException("Item id not set");
        id = properties.id;
        maxStackSize = properties.maxStackSize;
        maxDamage = properties.maxDamage;
        armorSlot = properties.armorSlot;
        armor = properties.armor;
        components = Map.copyOf(properties.components);
    }

    /** What right-clicking with the item does; nothing by default. */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // This always passes here, even for an item with a consumable component. Minecraft's
        // default use starts eating or drinking such an item.
        return InteractionResult.PASS;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public Identifier id() {
        return id.identifier();
    }

    public String getDescriptionId() {
        return "item." + id().getNamespace() + "." + id().getPath().replace('/', '.');
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public int getMaxDamage() {
        return maxDamage;
    }

    /** The slot the item is worn in as armour, or null. */
    public EquipmentSlot armorSlot() {
        return armorSlot;
    }

    /** Armour points when worn in its slot. */
    public int armor() {
        return armor;
    }

    @SuppressWarnings("unchecked")
    public <T> T component(DataComponentType<T> type) {
        return (T) components.get(type);
    }

    @Override
    public String toString() {
        return id().toString();
    }

    public static class Properties {
        private ResourceKey<Item> id;
        private int maxStackSize = 64;
        private int maxDamage;
        private EquipmentSlot armorSlot;
        private int armor;
        private final Map<DataComponentType<?>, Object> components = new HashMap<>();

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties stacksTo(int size) {
            maxStackSize = size;
            return this;
        }

        public Properties durability(int damage) {
            maxDamage = damage;
            maxStackSize = 1;
            return this;
        }

        public Properties humanoidArmor(EquipmentSlot slot, int armor) {
            armorSlot = slot;
            this.armor = armor;
            return this;
        }

        /** Rarity only colours the name, which nothing draws here. */
        public Properties rarity(Rarity value) {
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }
    }
}
