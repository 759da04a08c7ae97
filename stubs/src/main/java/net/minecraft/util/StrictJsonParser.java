// Stand-in for Minecraft's net.minecraft.util.StrictJsonParser, written for Astral Skill Tree.
package net.minecraft.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.Strictness;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import java.io.IOException;
import java.io.Reader;

public final class StrictJsonParser {
    private static final TypeAdapter<JsonElement> ELEMENTS = new Gson().getAdapter(JsonElement.class);

    private StrictJsonParser() {
    }

    /** Reads one strict JSON document; anything malformed, or left over after it, throws JsonSyntaxException. */
    public static JsonElement parse(Reader reader) {
        JsonReader json = new JsonReader(reader);
        json.setStrictness(Strictness.STRICT);
        try {
            JsonElement element = ELEMENTS.read(json);
            if (json.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonSyntaxException("Unexpected data after the JSON document at " + json.getPath());
            }
            return element;
        } catch (IOException | IllegalStateException | NumberFormatException malformed) {
            throw new JsonSyntaxException(malformed.getMessage(), malformed);
        }
    }
}
