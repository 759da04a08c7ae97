// Stand-in for Minecraft's net.minecraft.world.entity.player.Abilities, written for Astral Skill Tree.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean instabuild;
    public boolean mayBuild = true;
}
