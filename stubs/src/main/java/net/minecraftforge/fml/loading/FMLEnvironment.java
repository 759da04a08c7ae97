// Stand-in for Forge's net.minecraftforge.fml.loading.FMLEnvironment, written for Astral Skill Tree.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

/**
 * The dist field is writable here; Forge declares it final.
 */
public final class FMLEnvironment {
    /** The side the game runs as; the launcher sets it. */
    public static Dist dist;

    private FMLEnvironment() {
    }
}
