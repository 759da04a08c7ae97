// Stand-in for Forge's net.minecraftforge.event.brewing.PlayerBrewedPotionEvent, written for Astral Skill Tree.
package net.minecraftforge.event.brewing;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** Posted when a player takes a brewed potion out of a brewing stand. */
public class PlayerBrewedPotionEvent extends PlayerEvent {
    public PlayerBrewedPotionEvent(Player player) {
        super(player);
    }
}
