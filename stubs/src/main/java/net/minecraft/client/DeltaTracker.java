// Stand-in for Minecraft's net.minecraft.client.DeltaTracker, written for Astral Skill Tree.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ONE = ignored -> 1.0F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
