// Stand-in for Minecraft's net.minecraft.util.GsonHelper (typed reads from JSON objects), written for Astral Skill Tree.
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

public final class GsonHelper {
    private GsonHelper() {
    }

    public static JsonObject convertToJsonObject(JsonElement element, String name) {
        if (element != null && element.isJsonObject()) {
            return element.getAsJsonObject();
        }
        throw wrongType(name, "a JsonObject", element);
    }

    public static JsonObject getAsJsonObject(JsonObject json, String member) {
        return convertToJsonObject(required(json, member), member);
    }

    public static String getAsString(JsonObject json, String member) {
        return convertToString(required(json, member), member);
    }

    public static String getAsString(JsonObject json, String member, String fallback) {
        return json.has(member) ? convertToString(json.get(member), member) : fallback;
    }

    public static int getAsInt(JsonObject json, String member) {
        return convertToNumber(required(json, member), member, "an int").getAsInt();
    }

    public static int getAsInt(JsonObject json, String member, int fallback) {
        return json.has(member) ? convertToNumber(json.get(member), member, "an int").getAsInt() : fallback;
    }

    public static double getAsDouble(JsonObject json, String member) {
        return convertToNumber(required(json, member), member, "a double").getAsDouble();
    }

    public static boolean getAsBoolean(JsonObject json, String member, boolean fallback) {
        return json.has(member) ? convertToBoolean(json.get(member), member) : fallback;
    }

    private static JsonElement required(JsonObject json, String member) {
        if (!json.has(member)) {
            throw new JsonSyntaxException("Missing " + member + ", expected to find a value");
        }
        return json.get(member);
    }

    private static String convertToString(JsonElement element, String name) {
        // Only JSON strings pass here; Minecraft's version takes any primitive, so a number or
        // boolean comes back as its text.
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            return element.getAsString();
        }
        throw wrongType(name, "a string", element);
    }

    private static JsonPrimitive convertToNumber(JsonElement element, String name, String expected) {
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
            return element.getAsJsonPrimitive();
        }
        throw wrongType(name, expected, element);
    }

    private static boolean convertToBoolean(JsonElement element, String name) {
        // Only JSON booleans pass here; Minecraft's version takes any primitive and reads a string
        // such as "true" through Gson's getAsBoolean.
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isBoolean()) {
            return element.getAsBoolean();
        }
        throw wrongType(name, "a boolean", element);
    }

    private static JsonSyntaxException wrongType(String name, String expected, JsonElement actual) {
        return new JsonSyntaxException("Expected " + name + " to be " + expected + ", was " + describe(actual));
    }

    private static String describe(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return "null";
        }
        if (element.isJsonObject()) {
            return "an object";
        }
        if (element.isJsonArray()) {
            return "an array";
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        return primitive.isBoolean() ? "a boolean" : primitive.isNumber() ? "a number (" + primitive + ")" : "a string (" + primitive + ")";
    }
}
