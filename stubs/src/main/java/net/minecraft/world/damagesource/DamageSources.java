// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources, written for Astral Skill Tree.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class DamageSources {
    public DamageSource playerAttack(Player attacker) {
        return new DamageSource(DamageType.PLAYER_ATTACK, attacker, attacker);
    }

    public DamageSource mobAttack(LivingEntity attacker) {
        return new DamageSource(DamageType.MOB_ATTACK, attacker, attacker);
    }

    public DamageSource thorns(Entity source) {
        return new DamageSource(DamageType.THORNS, source, source);
    }
}
