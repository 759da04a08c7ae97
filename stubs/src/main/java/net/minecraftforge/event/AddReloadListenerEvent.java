// Stand-in for Forge's net.minecraftforge.event.AddReloadListenerEvent, written for Astral Skill Tree.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.resources.PreparableReloadListener;

/** Posted on every data reload to gather the listeners that run in it. */
public class AddReloadListenerEvent {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    public void addListener(PreparableReloadListener listener) {
        listeners.add(listener);
    }

    public List<PreparableReloadListener> getListeners() {
        return listeners;
    }
}
