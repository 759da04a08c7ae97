// Stand-in for Minecraft's net.minecraft.server.packs.repository.PackRepository, written for Astral Skill Tree.
package net.minecraft.server.packs.repository;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.server.packs.resources.MultiPackResourceManager;

/** The "vanilla" pack (the class path, where the mod's data lies too) and each folder of {@code <game dir>/datapacks}. */
public final class PackRepository {
    private final Path datapacks;

    public PackRepository(Path datapacks) {
        this.datapacks = datapacks;
    }

    public Collection<String> getSelectedIds() {
        List<String> ids = new ArrayList<>(List.of("vanilla"));
        if (Files.isDirectory(datapacks)) {
            try (Stream<Path> packs = Files.list(datapacks)) {
                // Only folders count, and all of them count as selected, unlike Minecraft, which
                // also reads zip packs and selects packs from the world's settings.
                packs.filter(Files::isDirectory).sorted().forEach(pack -> ids.add("file/" + pack.getFileName()));
            } catch (IOException failure) {
                throw new UncheckedIOException(failure);
            }
        }
        return ids;
    }

    public List<Path> roots(Collection<String> ids) {
        List<Path> roots = new ArrayList<>();
        for (String id : ids) {
            if (id.equals("vanilla")) roots.addAll(MultiPackResourceManager.classPathRoots("data"));
            else if (id.startsWith("file/")) roots.add(datapacks.resolve(id.substring(5)));
        }
        return roots;
    }
}
