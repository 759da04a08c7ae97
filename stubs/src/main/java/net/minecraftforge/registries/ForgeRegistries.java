// Stand-in for Forge's net.minecraftforge.registries.ForgeRegistries, written for Astral Skill Tree.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

/**
 * Unlike Forge's, this stub offers only the item registry, with two methods.
 */
public final class ForgeRegistries {
    public static final IForgeRegistry<Item> ITEMS = new IForgeRegistry<>() {
        @Override
        public ResourceKey<Registry<Item>> getRegistryKey() {
            return Registries.ITEM;
        }

        @Override
        public void register(Identifier id, Item value) {
            BuiltInRegistries.ITEM.register(id, value);
        }
    };

    private ForgeRegistries() {
    }
}
