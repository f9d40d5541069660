// Stand-in for Minecraft's Gizmos: world markers (boxes and text) emitted while a frame collects them. Each is recorded
// in the open collection; with none open it is dropped.
package net.minecraft.gizmos;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

public final class Gizmos {
    private static List<GizmoProperties> collection;

    /** Collects what is emitted into the list until the returned collection is closed. */
    public static TemporaryCollection withCollector(List<GizmoProperties> collector) {
        List<GizmoProperties> previous = collection;
        collection = collector;
        return () -> collection = previous;
    }

    public static GizmoProperties cuboid(AABB box, GizmoStyle style) {
        return emit("cuboid " + box + " " + style);
    }

    public static GizmoProperties cuboid(BlockPos pos, float inflate, GizmoStyle style) {
        return emit("cuboid " + pos + " inflated " + inflate + " " + style);
    }

    public static GizmoProperties billboardTextOverBlock(String text, BlockPos pos, int line, int argb, float scale) {
        return emit(String.format(Locale.ROOT, "text \"%s\" over %s line %d color %08X scale %s", text, pos, line, argb, scale));
    }

    private static GizmoProperties emit(String gizmo) {
        GizmoProperties properties = new GizmoProperties(gizmo);
        if (collection != null) {
            collection.add(properties);
        }
        return properties;
    }

    public interface TemporaryCollection extends AutoCloseable {
        @Override
        void close();
    }
}
