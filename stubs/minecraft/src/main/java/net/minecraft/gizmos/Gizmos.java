// Stand-in for Minecraft's Gizmos: world markers (boxes and text) emitted while a frame collects them.
package net.minecraft.gizmos;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

public final class Gizmos {
    private Gizmos() {
    }

    public static GizmoProperties cuboid(AABB box, GizmoStyle style) {
        return new GizmoProperties();
    }

    public static GizmoProperties cuboid(BlockPos pos, float inflate, GizmoStyle style) {
        return new GizmoProperties();
    }

    public static GizmoProperties billboardTextOverBlock(String text, BlockPos pos, int line, int argb, float scale) {
        return new GizmoProperties();
    }
}
