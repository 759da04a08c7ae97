// Stand-in for Minecraft's net.minecraft.server.ServerAdvancementManager, written for Astral Skill Tree.
package net.minecraft.server;

import com.google.gson.JsonObject;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.StrictJsonParser;

/** The advancements of {@code data/<namespace>/advancement/*.json}; criteria are awarded by code only. */
public final class ServerAdvancementManager {
    private static final FileToIdConverter FILES = FileToIdConverter.json("advancement");
    private Map<Identifier, AdvancementHolder> advancements = Map.of();

    public AdvancementHolder get(Identifier id) {
        return advancements.get(id);
    }

    public void reload(ResourceManager resources) {
        Map<Identifier, AdvancementHolder> loaded = new HashMap<>();
        for (Map.Entry<Identifier, Resource> file : FILES.listMatchingResources(resources).entrySet()) {
            Identifier id = FILES.fileToId(file.getKey());
            try (Reader reader = file.getValue().openAsReader()) {
                JsonObject json = GsonHelper.convertToJsonObject(StrictJsonParser.parse(reader), "advancement");
                JsonObject display = json.has("display") ? GsonHelper.getAsJsonObject(json, "display") : new JsonObject();
                // Minecraft reads a title as any text component, but here only its translate key
                // is read.
                Component title = display.has("title")
                        ? Component.translatable(GsonHelper.getAsString(GsonHelper.getAsJsonObject(display, "title"), "translate"))
                        : Component.literal(id.toString());
                // Only the title, frame, chat announcement and criterion names are kept; parents,
                // rewards, requirements and triggers are ignored.
                loaded.put(id, new AdvancementHolder(id, new Advancement(title, GsonHelper.getAsString(display, "frame", "task"),
                        display.has("title") && GsonHelper.getAsBoolean(display, "announce_to_chat", true),
                        GsonHelper.getAsJsonObject(json, "criteria").keySet())));
            } catch (IOException failure) {
                throw new UncheckedIOException(failure);
            }
        }
        advancements = loaded;
    }
}
