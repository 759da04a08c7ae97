// Stand-in for Minecraft's net.minecraft.world.entity.projectile.Projectile, written for Astral Skill Tree.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Projectile extends Entity {
    public Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(Entity owner) {
        // Nothing here asks who shot a projectile.
    }
}
