// Stand-in for Minecraft's net.minecraft.server.packs.resources.MultiPackResourceManager, written for Astral Skill Tree.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

/**
 * Reads {@code <root>/<type>/<namespace>/<path>} from pack folders: the class path folders holding
 * {@code assets} or {@code data}, and data packs.
 */
public final class MultiPackResourceManager implements ResourceManager {
    private final String type;
    private final List<Path> roots;

    public MultiPackResourceManager(String type, List<Path> roots) {
        this.type = type;
        this.roots = List.copyOf(roots);
    }

    /** The class path folders that hold a {@code type} folder (assets or data). */
    public static List<Path> classPathRoots(String type) {
        List<Path> roots = new ArrayList<>();
        try {
            for (URL url : Collections.list(MultiPackResourceManager.class.getClassLoader().getResources(type))) {
                // Only folder entries of the class path become packs; a data folder inside a jar
                // is skipped, whereas Minecraft reads its built-in pack from its jar.
                if (url.getProtocol().equals("file")) roots.add(Path.of(url.toURI()).getParent());
            }
        } catch (IOException | URISyntaxException failure) {
            throw new IllegalStateException("Cannot list the class path packs", failure);
        }
        return roots;
    }

    @Override
    public Map<Identifier, Resource> listResources(String directory, Predicate<Identifier> filter) {
        Map<Identifier, Resource> found = new TreeMap<>();
        for (Path root : roots) {
            Path base = root.resolve(type);
            if (!Files.isDirectory(base)) continue;
            try (Stream<Path> namespaces = Files.list(base)) {
                for (Path namespace : namespaces.toList()) {
                    Path folder = namespace.resolve(directory);
                    if (!Files.isDirectory(folder)) continue;
                    try (Stream<Path> files = Files.walk(folder)) {
                        files.filter(Files::isRegularFile).forEach(file -> {
                            Identifier id = Identifier.tryParse(namespace.getFileName() + ":"
                                    + namespace.relativize(file).toString().replace('\\', '/'));
                            if (id != null && filter.test(id)) found.put(id, new Resource(file));
                        });
                    }
                }
            } catch (IOException failure) {
                throw new UncheckedIOException(failure);
            }
        }
        return new LinkedHashMap<>(found);
    }
}
