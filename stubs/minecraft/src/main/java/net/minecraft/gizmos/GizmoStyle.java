// Stand-in for Minecraft's GizmoStyle: the stroke and fill of a debug gizmo.
package net.minecraft.gizmos;

public record GizmoStyle(int stroke, float width, int fill) {
    public static GizmoStyle fill(int argb) {
        return new GizmoStyle(0, 0.0f, argb);
    }

    public static GizmoStyle stroke(int argb, float width) {
        return new GizmoStyle(argb, width, 0);
    }

    public static GizmoStyle strokeAndFill(int stroke, float width, int fill) {
        return new GizmoStyle(stroke, width, fill);
    }

    @Override
    public String toString() {
        return String.format("stroke %08X width %s fill %08X", stroke, width, fill);
    }
}
