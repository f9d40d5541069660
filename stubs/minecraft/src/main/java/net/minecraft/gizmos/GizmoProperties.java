// Stand-in for Minecraft's GizmoProperties: options of one emitted gizmo.
package net.minecraft.gizmos;

public class GizmoProperties {
    private boolean alwaysOnTop;

    public GizmoProperties setAlwaysOnTop() {
        alwaysOnTop = true;
        return this;
    }

    public boolean alwaysOnTop() {
        return alwaysOnTop;
    }
}
