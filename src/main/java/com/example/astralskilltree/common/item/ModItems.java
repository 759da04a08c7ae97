/*
 * Registers the mod's items with Forge's deferred register under the "astral_skill_tree"
 * namespace. Entries only come into existence once ITEMS is registered on the mod event bus.
 */
package com.example.astralskilltree.common.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "astral_skill_tree");

    /**
     * The supplier runs lazily at registration time. Its setId key must match the registered name
     * "skill_point_fragment".
     */
    public static final RegistryObject<Item> SKILL_POINT_FRAGMENT = ITEMS.register("skill_point_fragment",
            () -> new SkillPointFragmentItem(new Item.Properties().setId(ITEMS.key("skill_point_fragment")).stacksTo(16).rarity(Rarity.RARE)));

    private ModItems() {
    }
}
