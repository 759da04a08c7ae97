// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries, written for Astral Skill Tree.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class BuiltInRegistries {
    /**
     * These registries start empty, while Minecraft fills its built-in ones with vanilla content
     * at bootstrap.
     */
    public static final Registry<Block> BLOCK = new Registry<>();
    public static final Registry<Item> ITEM = new Registry<>();
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>();
    public static final Registry<Structure> STRUCTURE = new Registry<>();

    private BuiltInRegistries() {
    }
}
