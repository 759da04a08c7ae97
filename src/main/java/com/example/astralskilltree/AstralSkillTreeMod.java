/*
 * Sets up the mod when the loader constructs it: it registers the item registry on the mod bus,
 * registers a common and a client config file named after the mod id, then prepares skills and
 * networking.
 */
package com.example.astralskilltree;

import com.example.astralskilltree.common.config.ClientConfig;
import com.example.astralskilltree.common.item.ModItems;
import com.example.astralskilltree.common.skill.SkillRegistry;
import com.example.astralskilltree.network.NetworkHandler;

import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * Entry point of <b>Astral Skill Tree</b>.
 */
@Mod(AstralSkillTreeMod.MOD_ID)
public final class AstralSkillTreeMod {
   /** Namespace of the mod. */
   public static final String MOD_ID = "astral_skill_tree";

   public AstralSkillTreeMod(FMLJavaModLoadingContext context) {
      BusGroup modBus = context.getModBusGroup();
      ModItems.ITEMS.register(modBus);
      // The mod's own ModConfig is written out in full because the loader's ModConfig is imported
      // under the same simple name.
      context.registerConfig(ModConfig.Type.COMMON, com.example.astralskilltree.common.config.ModConfig.SPEC,
            MOD_ID + "-common.toml");
      context.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC, MOD_ID + "-client.toml");

      SkillRegistry.bootstrap();
      NetworkHandler.register();
   }
}
