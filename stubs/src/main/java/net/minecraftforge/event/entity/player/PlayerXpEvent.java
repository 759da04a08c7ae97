// Stand-in for Forge's net.minecraftforge.event.entity.player.PlayerXpEvent, written for Astral Skill Tree.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

public class PlayerXpEvent extends PlayerEvent {
    public PlayerXpEvent(Player player) {
        super(player);
    }

    /** Posted when a player is given experience points. */
    public static class XpChange extends PlayerXpEvent {
        private final int amount;

        public XpChange(Player player, int amount) {
            super(player);
            this.amount = amount;
        }

        public int getAmount() {
            return amount;
        }
    }
}
