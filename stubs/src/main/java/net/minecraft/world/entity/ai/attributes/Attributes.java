// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attributes, written for Astral Skill Tree.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = Holder.direct(new Attribute("attribute.name.max_health", 20.0));
    /**
     * The default here is 1.0, unlike Minecraft's 2.0; players there get a base of 1.0.
     */
    public static final Holder<Attribute> ATTACK_DAMAGE = Holder.direct(new Attribute("attribute.name.attack_damage", 1.0));
    public static final Holder<Attribute> ATTACK_SPEED = Holder.direct(new Attribute("attribute.name.attack_speed", 4.0));
    public static final Holder<Attribute> MOVEMENT_SPEED = Holder.direct(new Attribute("attribute.name.movement_speed", 0.1));
    public static final Holder<Attribute> ARMOR = Holder.direct(new Attribute("attribute.name.armor", 0.0));

    private Attributes() {
    }
}
