// Stand-in for Minecraft's net.minecraft.client.Options, written for Astral Skill Tree.
package net.minecraft.client;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** Client options kept in {@code <game dir>/options.txt}: here only the language. */
public class Options {
    public boolean hideGui;
    public String languageCode = "en_us";
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    private final Path file;

    public Options(Path file) {
        this.file = file;
        try {
            if (Files.exists(file)) {
                for (String line : Files.readAllLines(file)) {
                    if (line.startsWith("lang:")) languageCode = line.substring(5);
                }
            }
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
    }

    public void save() {
        try {
            Files.createDirectories(file.getParent());
            // Writes only the lang line and replaces the whole file, while Minecraft's Options
            // writes every option.
            Files.writeString(file, "lang:" + languageCode + "\n");
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
    }
}
