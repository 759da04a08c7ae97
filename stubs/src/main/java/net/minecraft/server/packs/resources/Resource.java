// Stand-in for Minecraft's net.minecraft.server.packs.resources.Resource, written for Astral Skill Tree.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** One file of a pack. */
public final class Resource {
    private final Path file;

    public Resource(Path file) {
        this.file = file;
    }

    public BufferedReader openAsReader() throws IOException {
        return Files.newBufferedReader(file, StandardCharsets.UTF_8);
    }
}
