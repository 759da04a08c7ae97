// Stand-in for Minecraft's net.minecraft.server.packs.resources.SimplePreparableReloadListener, written for Astral Skill Tree.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    @Override
    public final void reload(ResourceManager resourceManager) {
        // Runs both steps synchronously, unlike Minecraft's background prepare step.
        apply(prepare(resourceManager, ProfilerFiller.INACTIVE), resourceManager, ProfilerFiller.INACTIVE);
    }

    protected abstract T prepare(ResourceManager resourceManager, ProfilerFiller profiler);

    protected abstract void apply(T prepared, ResourceManager resourceManager, ProfilerFiller profiler);
}
