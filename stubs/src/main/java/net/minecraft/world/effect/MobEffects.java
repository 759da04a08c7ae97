// Stand-in for Minecraft's net.minecraft.world.effect.MobEffects, written for Astral Skill Tree.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class MobEffects {
    public static final Holder<MobEffect> SPEED = effect("speed", true);
    public static final Holder<MobEffect> SLOWNESS = effect("slowness", false);
    public static final Holder<MobEffect> HASTE = effect("haste", true);
    public static final Holder<MobEffect> STRENGTH = effect("strength", true);
    public static final Holder<MobEffect> NAUSEA = effect("nausea", false);
    public static final Holder<MobEffect> REGENERATION = effect("regeneration", true);
    public static final Holder<MobEffect> RESISTANCE = effect("resistance", true);
    public static final Holder<MobEffect> FIRE_RESISTANCE = effect("fire_resistance", true);
    public static final Holder<MobEffect> INVISIBILITY = effect("invisibility", true);
    public static final Holder<MobEffect> NIGHT_VISION = effect("night_vision", true);
    public static final Holder<MobEffect> WEAKNESS = effect("weakness", false);
    public static final Holder<MobEffect> POISON = effect("poison", false);
    public static final Holder<MobEffect> WITHER = effect("wither", false);
    public static final Holder<MobEffect> HEALTH_BOOST = effect("health_boost", true);
    public static final Holder<MobEffect> ABSORPTION = effect("absorption", true);
    public static final Holder<MobEffect> GLOWING = effect("glowing", false);
    public static final Holder<MobEffect> LEVITATION = effect("levitation", false);
    public static final Holder<MobEffect> LUCK = effect("luck", true);
    public static final Holder<MobEffect> SLOW_FALLING = effect("slow_falling", true);

    /**
     * The effect sits in a direct holder that no registry knows, unlike Minecraft, whose
     * MobEffects fields are registry references.
     */
    private static Holder<MobEffect> effect(String name, boolean beneficial) {
        return Holder.direct(new MobEffect(Identifier.withDefaultNamespace(name), beneficial));
    }

    private MobEffects() {
    }
}
