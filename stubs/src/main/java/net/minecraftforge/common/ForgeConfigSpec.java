// Stand-in for Forge's net.minecraftforge.common.ForgeConfigSpec (settings kept in a TOML file), written for Astral Skill Tree.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import org.slf4j.LoggerFactory;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private Path file;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = Map.copyOf(sectionComments);
    }

    /** Reads the file when it exists, keeps its valid values, takes the default for the rest, and writes the whole file back. */
    public synchronized void load(Path file) {
        this.file = file;
        try (CommentedFileConfig config = open(file)) {
            config.load();
            for (ConfigValue<?> value : values) {
                value.load(config.get(value.path));
            }
        } catch (ParsingException malformed) {
            LoggerFactory.getLogger(ForgeConfigSpec.class).warn("Config file {} is not valid TOML, using defaults: {}", file, malformed.getMessage());
            values.forEach(value -> value.load(null));
        }
        save();
    }

    /** Writes every current value, with sections and comments, to the loaded file; does nothing before load. */
    public synchronized void save() {
        if (file == null) {
            return;
        }
        try {
            if (file.toAbsolutePath().getParent() != null) {
                Files.createDirectories(file.toAbsolutePath().getParent());
            }
        } catch (IOException failure) {
            throw new UncheckedIOException("Cannot create the folder of " + file, failure);
        }
        try (CommentedFileConfig config = open(file)) {
            for (ConfigValue<?> value : values) {
                config.set(value.path, value.toFile());
                if (value.comment != null) {
                    config.setComment(value.path, value.comment);
                }
            }
            sectionComments.forEach((path, comment) -> {
                if (config.contains(path)) {
                    config.setComment(path, comment);
                }
            });
            config.save();
        }
    }

    private static CommentedFileConfig open(Path file) {
        return CommentedFileConfig.builder(file, TomlFormat.instance())
                .sync()
                .preserveInsertionOrder()
                .onFileNotFound(FileNotFoundAction.READ_NOTHING)
                .build();
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String comment;

        /** The comment of the next section or value. */
        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            currentPath.add(name);
            String sectionComment = takeComment(null);
            if (sectionComment != null) {
                sectionComments.put(List.copyOf(currentPath), sectionComment);
            }
            return this;
        }

        public Builder pop() {
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue, takeComment(null)));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, takeComment("Range: " + min + " ~ " + max), min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), defaultValue, takeComment("Range: " + min + " ~ " + max), min, max));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E defaultValue) {
            Class<E> type = defaultValue.getDeclaringClass();
            String allowed = Arrays.stream(type.getEnumConstants()).map(Enum::name).collect(Collectors.joining(", "));
            return add(new EnumValue<>(path(name), defaultValue, takeComment("Allowed Values: " + allowed), type));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values, sectionComments);
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(currentPath);
            path.add(name);
            return List.copyOf(path);
        }

        private String takeComment(String extra) {
            String taken = comment == null ? extra : extra == null ? comment : comment + "\n" + extra;
            comment = null;
            return taken;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    public abstract static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private volatile T value;

        ConfigValue(List<String> path, T defaultValue, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.value = defaultValue;
        }

        public T get() {
            // Before load this returns the default, unlike Forge, which throws when the config is
            // not loaded yet.
            return value;
        }

        /** Changes the value in memory; save() writes it to the file. */
        public void set(T value) {
            // This works before load in this stub, unlike Forge, which requires a loaded config.
            this.value = Objects.requireNonNull(value);
        }

        public T getDefault() {
            return defaultValue;
        }

        /** The value read from the file as this value's type, or null when it is missing or not allowed. */
        abstract T fromFile(Object raw);

        Object toFile() {
            return value;
        }

        private void load(Object raw) {
            T read = raw == null ? null : fromFile(raw);
            value = read == null ? defaultValue : read;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment);
        }

        @Override
        Boolean fromFile(Object raw) {
            return raw instanceof Boolean bool ? bool : null;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, int defaultValue, String comment, int min, int max) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer fromFile(Object raw) {
            if (raw instanceof Integer || raw instanceof Long) {
                long number = ((Number) raw).longValue();
                // An out-of-range number gives the default here, for example 15 with range 1 ~ 10
                // gives the default, while Forge corrects it to the nearest bound, 10.
                return number >= min && number <= max ? (int) number : null;
            }
            return null;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(List<String> path, double defaultValue, String comment, double min, double max) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        Double fromFile(Object raw) {
            if (raw instanceof Number number) {
                double read = number.doubleValue();
                // As with the int values, an out-of-range number falls back to the default here,
                // while Forge clamps it to min or max.
                return read >= min && read <= max ? read : null;
            }
            return null;
        }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        private final Class<E> type;

        EnumValue(List<String> path, E defaultValue, String comment, Class<E> type) {
            super(path, defaultValue, comment);
            this.type = type;
        }

        @Override
        E fromFile(Object raw) {
            return Arrays.stream(type.getEnumConstants()).filter(constant -> constant.name().equals(raw)).findFirst().orElse(null);
        }

        @Override
        Object toFile() {
            return get().name();
        }
    }
}
