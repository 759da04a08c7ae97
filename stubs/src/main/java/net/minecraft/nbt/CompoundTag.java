// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag (named, typed values), written for Astral Skill Tree.
package net.minecraft.nbt;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/** Values are Byte (booleans), Integer, Long, Double, String, CompoundTag or ListTag. */
public final class CompoundTag implements Tag {
    /**
     * Values are held as plain Java objects such as Integer or String, unlike Minecraft's
     * CompoundTag, whose map holds Tag instances such as IntTag.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putInt(String key, int value) {
        values.put(Objects.requireNonNull(key), value);
    }

    public void putLong(String key, long value) {
        values.put(Objects.requireNonNull(key), value);
    }

    public void putDouble(String key, double value) {
        values.put(Objects.requireNonNull(key), value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(Objects.requireNonNull(key), (byte) (value ? 1 : 0));
    }

    public void putString(String key, String value) {
        values.put(Objects.requireNonNull(key), Objects.requireNonNull(value));
    }

    public void put(String key, Tag value) {
        values.put(Objects.requireNonNull(key), Objects.requireNonNull(value));
    }

    public void remove(String key) {
        values.remove(key);
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public Set<String> keySet() {
        return Collections.unmodifiableSet(values.keySet());
    }

    public Optional<Integer> getInt(String key) {
        return values.get(key) instanceof Number number ? Optional.of(number.intValue()) : Optional.empty();
    }

    public Optional<Long> getLong(String key) {
        return values.get(key) instanceof Number number ? Optional.of(number.longValue()) : Optional.empty();
    }

    public Optional<Double> getDouble(String key) {
        return values.get(key) instanceof Number number ? Optional.of(number.doubleValue()) : Optional.empty();
    }

    public Optional<Boolean> getBoolean(String key) {
        return values.get(key) instanceof Number number ? Optional.of(number.intValue() != 0) : Optional.empty();
    }

    public Optional<String> getString(String key) {
        return values.get(key) instanceof String text ? Optional.of(text) : Optional.empty();
    }

    public Optional<ListTag> getList(String key) {
        return values.get(key) instanceof ListTag list ? Optional.of(list) : Optional.empty();
    }

    public Optional<CompoundTag> getCompound(String key) {
        return values.get(key) instanceof CompoundTag compound ? Optional.of(compound) : Optional.empty();
    }

    /** The raw entries, for NbtIo. */
    Map<String, Object> entries() {
        return values;
    }

    /** Stores an already typed value, for NbtIo. */
    void putValue(String key, Object value) {
        values.put(key, value);
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((key, value) -> copy.values.put(key, value instanceof Tag tag ? tag.copy() : value));
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag tag && values.equals(tag.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        // Keys are written bare even when they contain spaces or quotes, whereas Minecraft's SNBT
        // output quotes such keys.
        return values.entrySet().stream()
                .map(entry -> entry.getKey() + ":" + valueToString(entry.getValue()))
                .collect(Collectors.joining(",", "{", "}"));
    }

    private static String valueToString(Object value) {
        if (value instanceof String text) {
            return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }
        if (value instanceof Byte) {
            return value + "b";
        }
        if (value instanceof Long) {
            return value + "L";
        }
        if (value instanceof Double) {
            return value + "d";
        }
        return String.valueOf(value);
    }
}
