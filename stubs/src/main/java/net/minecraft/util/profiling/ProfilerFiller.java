// Stand-in for Minecraft's net.minecraft.util.profiling.ProfilerFiller (profiles nothing), written for Astral Skill Tree.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    ProfilerFiller INACTIVE = new ProfilerFiller() { };
}
