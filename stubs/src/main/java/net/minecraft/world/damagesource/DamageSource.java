// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource, written for Astral Skill Tree.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null);
    }

    public boolean is(TagKey<DamageType> tag) {
        return type.is(tag);
    }

    /** The entity responsible for the damage. */
    public Entity getEntity() {
        return causingEntity;
    }

    /** The entity that hit, for instance the arrow. */
    public Entity getDirectEntity() {
        return directEntity;
    }
}
