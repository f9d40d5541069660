// Stand-in for Minecraft's GizmoProperties: options of one emitted gizmo, printed with it.
package net.minecraft.gizmos;

public class GizmoProperties {
    private final String gizmo;
    private boolean alwaysOnTop;

    GizmoProperties(String gizmo) {
        this.gizmo = gizmo;
    }

    public GizmoProperties setAlwaysOnTop() {
        alwaysOnTop = true;
        return this;
    }

    @Override
    public String toString() {
        return gizmo + (alwaysOnTop ? " always on top" : "");
    }
}
