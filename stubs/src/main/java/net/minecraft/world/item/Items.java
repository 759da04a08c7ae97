// Stand-in for Minecraft's net.minecraft.world.item.Items, written for Astral Skill Tree.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EquipmentSlot;

/**
 * The vanilla items the mod names, plus wheat (a crop's drop), a shield to try durability and blocking, and iron armour
 * (armour points and durability as in the game) to wear.
 */
public final class Items {
    public static final Item AIR = register("air", new Item.Properties());
    public static final Item AMETHYST_SHARD = register("amethyst_shard", new Item.Properties());
    public static final Item COAL = register("coal", new Item.Properties());
    public static final Item COAL_BLOCK = register("coal_block", new Item.Properties());
    public static final Item COBBLESTONE = register("cobblestone", new Item.Properties());
    public static final Item COPPER_BLOCK = register("copper_block", new Item.Properties());
    public static final Item COPPER_INGOT = register("copper_ingot", new Item.Properties());
    public static final Item DIAMOND = register("diamond", new Item.Properties());
    public static final Item DIAMOND_BLOCK = register("diamond_block", new Item.Properties());
    public static final Item EMERALD = register("emerald", new Item.Properties());
    public static final Item EMERALD_BLOCK = register("emerald_block", new Item.Properties());
    public static final Item GLOWSTONE_DUST = register("glowstone_dust", new Item.Properties());
    public static final Item GOLD_BLOCK = register("gold_block", new Item.Properties());
    public static final Item GOLD_INGOT = register("gold_ingot", new Item.Properties());
    public static final Item GOLD_NUGGET = register("gold_nugget", new Item.Properties());
    public static final Item IRON_BLOCK = register("iron_block", new Item.Properties());
    public static final Item IRON_INGOT = register("iron_ingot", new Item.Properties());
    public static final Item IRON_NUGGET = register("iron_nugget", new Item.Properties());
    public static final Item LAPIS_BLOCK = register("lapis_block", new Item.Properties());
    public static final Item LAPIS_LAZULI = register("lapis_lazuli", new Item.Properties());
    public static final Item LEATHER = register("leather", new Item.Properties());
    public static final Item NETHER_WART = register("nether_wart", new Item.Properties());
    public static final Item QUARTZ = register("quartz", new Item.Properties());
    public static final Item REDSTONE = register("redstone", new Item.Properties());
    public static final Item REDSTONE_BLOCK = register("redstone_block", new Item.Properties());
    public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item.Properties());
    public static final Item WHEAT_SEEDS = register("wheat_seeds", new Item.Properties());
    public static final Item WHEAT = register("wheat", new Item.Properties());
    public static final Item BREAD = register("bread", new Item.Properties().component(DataComponents.CONSUMABLE, 32));
    public static final Item COD = register("cod", new Item.Properties().component(DataComponents.CONSUMABLE, 32));
    /**
     * In this stub a potion stacks to 64, the Properties default. In Minecraft a potion stacks to
     * one.
     */
    public static final Item POTION = register("potion", new Item.Properties().component(DataComponents.CONSUMABLE, 32));
    public static final Item SHIELD = register("shield", new Item.Properties().durability(336));
    public static final Item IRON_HELMET = register("iron_helmet",
            new Item.Properties().durability(165).humanoidArmor(EquipmentSlot.HEAD, 2));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate",
            new Item.Properties().durability(240).humanoidArmor(EquipmentSlot.CHEST, 6));
    public static final Item IRON_LEGGINGS = register("iron_leggings",
            new Item.Properties().durability(225).humanoidArmor(EquipmentSlot.LEGS, 5));
    public static final Item IRON_BOOTS = register("iron_boots",
            new Item.Properties().durability(195).humanoidArmor(EquipmentSlot.FEET, 2));

    private static Item register(String name, Item.Properties properties) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return BuiltInRegistries.ITEM.register(id, new Item(properties.setId(ResourceKey.create(Registries.ITEM, id))));
    }

    private Items() {
    }
}
