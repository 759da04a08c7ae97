// Stand-in for Forge's net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext, written for Astral Skill Tree.
package net.minecraftforge.fml.javafmlmod;

import java.nio.file.Path;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.config.ModConfig;

/** What the loader hands the mod's constructor: its bus and where its configs go. */
public final class FMLJavaModLoadingContext {
    private final BusGroup modBusGroup;
    private final Path configDir;

    public FMLJavaModLoadingContext(BusGroup modBusGroup, Path configDir) {
        this.modBusGroup = modBusGroup;
        this.configDir = configDir;
    }

    public BusGroup getModBusGroup() {
        return modBusGroup;
    }

    /** Loads the config from {@code <config dir>/<fileName>} and writes it back with every value. */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        spec.load(configDir.resolve(fileName));
    }
}
