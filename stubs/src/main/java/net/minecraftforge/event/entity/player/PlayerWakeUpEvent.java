// Stand-in for Forge's net.minecraftforge.event.entity.player.PlayerWakeUpEvent, written for Astral Skill Tree.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

/**
 * Unlike Forge's event, this has no wake-up flags.
 */
public class PlayerWakeUpEvent extends PlayerEvent {
    public PlayerWakeUpEvent(Player player) {
        super(player);
    }
}
