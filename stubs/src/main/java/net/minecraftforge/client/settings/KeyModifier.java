// Stand-in for Forge's net.minecraftforge.client.settings.KeyModifier, written for Astral Skill Tree.
package net.minecraftforge.client.settings;

public enum KeyModifier { CONTROL, SHIFT, ALT, NONE }
