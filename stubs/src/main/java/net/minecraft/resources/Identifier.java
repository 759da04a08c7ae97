// Stand-in for Minecraft's net.minecraft.resources.Identifier (a namespaced id), written for Astral Skill Tree.
package net.minecraft.resources;

import java.util.Objects;

public final class Identifier implements Comparable<Identifier> {
    public static final String DEFAULT_NAMESPACE = "minecraft";
    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        if (!validNamespace(namespace) || !validPath(path)) {
            // Minecraft throws its own unchecked exception type for an invalid id rather than
            // IllegalArgumentException.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + namespace + ":" + path);
        }
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return fromNamespaceAndPath(DEFAULT_NAMESPACE, path);
    }

    public static Identifier parse(String value) {
        int colon = value.indexOf(':');
        return colon < 0 ? withDefaultNamespace(value)
                : fromNamespaceAndPath(colon == 0 ? DEFAULT_NAMESPACE : value.substring(0, colon), value.substring(colon + 1));
    }

    /** Parses {@code namespace:path} (namespace defaults to minecraft); null when invalid. */
    public static Identifier tryParse(String value) {
        try {
            return value == null || value.isEmpty() ? null : parse(value);
        } catch (IllegalArgumentException invalid) {
            return null;
        }
    }

    private static boolean validNamespace(String value) {
        return value != null && !value.isEmpty() && value.chars().allMatch(c -> c == '_' || c == '-' || c == '.' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9');
    }

    private static boolean validPath(String value) {
        return value != null && !value.isEmpty() && value.chars().allMatch(c -> c == '_' || c == '-' || c == '.' || c == '/' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9');
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Identifier id && namespace.equals(id.namespace) && path.equals(id.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, path);
    }

    @Override
    public int compareTo(Identifier other) {
        int byPath = path.compareTo(other.path);
        return byPath != 0 ? byPath : namespace.compareTo(other.namespace);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
