// Stand-in for Minecraft's net.minecraft.locale.Language, written for Astral Skill Tree.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.Resource;

/** Translations of the selected language merged from every assets/<namespace>/lang/<code>.json on the class path. */
public final class Language {
    private static final String DEFAULT = "en_us";
    private static String selected = DEFAULT;
    private static Language instance;
    private final Map<String, String> entries;

    private Language(Map<String, String> entries) {
        this.entries = entries;
    }

    /**
     * This stub builds the instance lazily from class path lang JSON, en_us first with the
     * selected code laid over it, while Minecraft's Language is abstract and receives its instance
     * from the client's resource reload.
     */
    public static synchronized Language getInstance() {
        if (instance == null) {
            Map<String, String> entries = new HashMap<>();
            load(DEFAULT, entries);
            if (!selected.equals(DEFAULT)) {
                load(selected, entries);
            }
            instance = new Language(entries);
        }
        return instance;
    }

    /** Chooses the language; the next getInstance() reads its files again. */
    public static synchronized void setSelected(String code) {
        selected = code;
        instance = null;
    }

    public String getOrDefault(String key) {
        return entries.getOrDefault(key, key);
    }

    public boolean has(String key) {
        return entries.containsKey(key);
    }

    private static void load(String code, Map<String, String> entries) {
        new MultiPackResourceManager("assets", MultiPackResourceManager.classPathRoots("assets"))
                .listResources("lang", id -> id.getPath().equals("lang/" + code + ".json"))
                .values().forEach(resource -> read(resource, entries));
    }

    private static void read(Resource resource, Map<String, String> entries) {
        try (Reader reader = resource.openAsReader()) {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                if (entry.getValue().isJsonPrimitive()) {
                    entries.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
    }
}
