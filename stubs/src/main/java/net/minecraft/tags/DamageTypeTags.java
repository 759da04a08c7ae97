// Stand-in for Minecraft's net.minecraft.tags.DamageTypeTags, written for Astral Skill Tree.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.damagesource.DamageType;

/** Damage type tags; each type of DamageTypes names the tags it is in. */
public final class DamageTypeTags {
    public static final TagKey<DamageType> BYPASSES_ARMOR = tag("bypasses_armor");
    public static final TagKey<DamageType> IS_FALL = tag("is_fall");
    public static final TagKey<DamageType> IS_FIRE = tag("is_fire");
    public static final TagKey<DamageType> IS_EXPLOSION = tag("is_explosion");
    public static final TagKey<DamageType> IS_PROJECTILE = tag("is_projectile");
    public static final TagKey<DamageType> IS_DROWNING = tag("is_drowning");
    public static final TagKey<DamageType> WITCH_RESISTANT_TO = tag("witch_resistant_to");
    public static final TagKey<DamageType> AVOIDS_GUARDIAN_THORNS = tag("avoids_guardian_thorns");

    private static TagKey<DamageType> tag(String name) {
        return TagKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace(name));
    }

    private DamageTypeTags() {
    }
}
