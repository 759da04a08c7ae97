// Stand-in for Minecraft's net.minecraft.world.level.StructureManager, written for Astral Skill Tree.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** The structures placed in a level and the box each covers. */
public final class StructureManager {
    private final Map<AABB, Structure> placed = new LinkedHashMap<>();

    public void place(Structure structure, AABB box) {
        placed.put(box, structure);
    }

    public Map<Structure, AABB> getAllStructuresAt(BlockPos pos) {
        Vec3 point = Vec3.atCenterOf(pos);
        Map<Structure, AABB> found = new LinkedHashMap<>();
        placed.forEach((box, structure) -> {
            if (box.contains(point)) found.put(structure, box);
        });
        return found;
    }
}
