// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents, written for Astral Skill Tree.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_CHIME = sound("block.amethyst_block.chime");
    public static final SoundEvent AMETHYST_BLOCK_RESONATE = sound("block.amethyst_block.resonate");
    public static final SoundEvent ANVIL_LAND = sound("block.anvil.land");
    public static final SoundEvent BEACON_ACTIVATE = sound("block.beacon.activate");
    public static final SoundEvent BEACON_POWER_SELECT = sound("block.beacon.power_select");
    public static final SoundEvent BONE_MEAL_USE = sound("item.bone_meal.use");
    public static final SoundEvent BREWING_STAND_BREW = sound("block.brewing_stand.brew");
    public static final SoundEvent END_PORTAL_SPAWN = sound("block.end_portal.spawn");
    public static final SoundEvent EVOKER_CAST_SPELL = sound("entity.evoker.cast_spell");
    public static final SoundEvent FIREWORK_ROCKET_LAUNCH = sound("entity.firework_rocket.launch");
    public static final SoundEvent PLAYER_LEVELUP = sound("entity.player.levelup");
    public static final SoundEvent PORTAL_TRIGGER = sound("block.portal.trigger");
    public static final SoundEvent SCULK_CATALYST_BLOOM = sound("block.sculk_catalyst.bloom");
    public static final SoundEvent TOTEM_USE = sound("item.totem.use");

    /**
     * The event is not registered anywhere, unlike Minecraft's SoundEvents, which registers each
     * one in the sound event registry.
     */
    private static SoundEvent sound(String path) {
        return new SoundEvent(Identifier.withDefaultNamespace(path));
    }

    private SoundEvents() {
    }
}
