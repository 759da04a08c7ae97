/*
 * Holds each player's cosmetic choices in a concurrent map keyed by UUID. get falls back to one
 * shared default record for unknown players, set replaces the whole record, and clear drops it so
 * defaults apply again.
 */
package com.example.astralskilltree.common.player;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Cosmetic preferences each client sends to the server. */
public final class PlayerVisualPreferences {
    public record Preferences(boolean auras, boolean trails, double density) {
    }

    /**
     * Auras and trails on, full density.
     */
    private static final Preferences DEFAULTS = new Preferences(true, true, 1.0D);
    private static final Map<UUID, Preferences> PREFERENCES = new ConcurrentHashMap<>();

    public static Preferences get(UUID playerId) {
        return PREFERENCES.getOrDefault(playerId, DEFAULTS);
    }

    public static void set(UUID playerId, boolean auras, boolean trails, double density) {
        // Stores density as given, with no range check here.
        PREFERENCES.put(playerId, new Preferences(auras, trails, density));
    }

    public static void clear(UUID playerId) {
        PREFERENCES.remove(playerId);
    }

    private PlayerVisualPreferences() {
    }
}
