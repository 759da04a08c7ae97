// Stand-in for Forge's net.minecraftforge.event.entity.living.LivingDeathEvent, written for Astral Skill Tree.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/** Posted when health reaches zero; cancelling it keeps the entity alive. */
public class LivingDeathEvent extends LivingEvent {
    /**
     * Not cancelable here; Forge's is.
     */
    private final DamageSource source;

    public LivingDeathEvent(LivingEntity entity, DamageSource source) {
        super(entity);
        this.source = source;
    }

    public DamageSource getSource() {
        return source;
    }
}
