/*
 * Lists seven node kinds and parses JSON text by a case-insensitive match on the constant name. An
 * unknown name throws JsonParseException.
 */
package com.example.astralskilltree.common.skill;

import com.google.gson.JsonParseException;

public enum SkillNodeType {
    PASSIVE,
    ACTIVE,
    MASTERY,
    KEYSTONE,
    HYBRID,
    TRANSFORMATION,
    LEGENDARY;

    public static SkillNodeType fromJson(String value) {
        // keystone and KEYSTONE both match KEYSTONE.
        for (SkillNodeType type : values()) {
            if (type.name().equalsIgnoreCase(value)) return type;
        }
        throw new JsonParseException("Unknown skill node type " + value);
    }
}
