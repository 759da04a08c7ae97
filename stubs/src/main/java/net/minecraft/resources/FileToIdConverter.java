// Stand-in for Minecraft's net.minecraft.resources.FileToIdConverter, written for Astral Skill Tree.
package net.minecraft.resources;

import java.util.Map;

import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/** Maps {@code <prefix>/<name><extension>} files to {@code <name>} ids. */
public record FileToIdConverter(String prefix, String extension) {
    public static FileToIdConverter json(String prefix) {
        return new FileToIdConverter(prefix, ".json");
    }

    public Map<Identifier, Resource> listMatchingResources(ResourceManager manager) {
        return manager.listResources(prefix, id -> id.getPath().endsWith(extension));
    }

    public Identifier fileToId(Identifier file) {
        String path = file.getPath();
        return Identifier.fromNamespaceAndPath(file.getNamespace(),
                path.substring(prefix.length() + 1, path.length() - extension.length()));
    }
}
