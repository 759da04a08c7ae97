// Stand-in for Forge's net.minecraftforge.common.capabilities.Capability, written for Astral Skill Tree.
package net.minecraftforge.common.capabilities;

/** The key under which providers serve one type of data. */
public final class Capability<T> {
    private final String name;

    Capability(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
