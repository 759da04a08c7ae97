// Stand-in for Minecraft's net.minecraft.server.packs.resources.PreparableReloadListener, written for Astral Skill Tree.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /** Runs the whole reload at once; the stand-in has no background loading. */
    void reload(ResourceManager resourceManager);
}
