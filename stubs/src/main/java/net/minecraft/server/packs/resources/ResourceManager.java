// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager, written for Astral Skill Tree.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.Identifier;

public interface ResourceManager {
    /** Files under {@code <namespace>/<directory>/} of every pack, by id (namespace and path below it); later packs win. */
    Map<Identifier, Resource> listResources(String directory, Predicate<Identifier> filter);
}
