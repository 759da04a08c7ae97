// Stand-in for Minecraft's net.minecraft.world.entity.TamableAnimal, written for Astral Skill Tree.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

/** An animal with an owner, found again by UUID among the players and entities of its level. */
public class TamableAnimal extends Animal {
    private UUID ownerId;
    private boolean tame;

    public TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public void setOwner(LivingEntity owner) {
        ownerId = owner == null ? null : owner.getUUID();
    }

    public LivingEntity getOwner() {
        if (ownerId == null) return null;
        return level().entities().stream()
                .filter(entity -> entity instanceof LivingEntity && ownerId.equals(entity.getUUID()))
                .map(entity -> (LivingEntity) entity)
                .findFirst().orElse(null);
    }

    public boolean isOwnedBy(LivingEntity entity) {
        return ownerId != null && ownerId.equals(entity.getUUID());
    }

    public void setTame(boolean tame, boolean applyTamingSideEffects) {
        this.tame = tame;
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        return tame && other instanceof LivingEntity living && isOwnedBy(living);
    }
}
