// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageType, written for Astral Skill Tree.
package net.minecraft.world.damagesource;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;

/** The damage types the launcher can deal, with the tags each is in. */
public record DamageType(Identifier id) {
    /**
     * A fixed table whose tags are set in code; in Minecraft, damage types form a data-driven
     * registry and their tags come from data packs.
     */
    public static final Map<Identifier, Holder<DamageType>> BY_ID = new LinkedHashMap<>();
    public static final Holder<DamageType> GENERIC = register("generic");
    public static final Holder<DamageType> PLAYER_ATTACK = register("player_attack");
    public static final Holder<DamageType> MOB_ATTACK = register("mob_attack");
    public static final Holder<DamageType> THORNS = register("thorns", DamageTypeTags.AVOIDS_GUARDIAN_THORNS);
    public static final Holder<DamageType> FALL = register("fall", DamageTypeTags.IS_FALL, DamageTypeTags.BYPASSES_ARMOR);
    public static final Holder<DamageType> IN_FIRE = register("in_fire", DamageTypeTags.IS_FIRE);
    public static final Holder<DamageType> LAVA = register("lava", DamageTypeTags.IS_FIRE);
    public static final Holder<DamageType> EXPLOSION = register("explosion", DamageTypeTags.IS_EXPLOSION);
    public static final Holder<DamageType> ARROW = register("arrow", DamageTypeTags.IS_PROJECTILE);
    public static final Holder<DamageType> DROWN = register("drown", DamageTypeTags.IS_DROWNING, DamageTypeTags.BYPASSES_ARMOR);
    public static final Holder<DamageType> MAGIC = register("magic", DamageTypeTags.WITCH_RESISTANT_TO, DamageTypeTags.BYPASSES_ARMOR);
    public static final Holder<DamageType> OUT_OF_WORLD = register("out_of_world", DamageTypeTags.BYPASSES_ARMOR);

    @SafeVarargs
    private static Holder<DamageType> register(String name, TagKey<DamageType>... tags) {
        Identifier id = Identifier.withDefaultNamespace(name);
        Holder<DamageType> holder = new Holder.Direct<>(new DamageType(id), Set.of(tags));
        BY_ID.put(id, holder);
        return holder;
    }
}
