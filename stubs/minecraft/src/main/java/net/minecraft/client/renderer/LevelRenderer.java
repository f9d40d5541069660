// Stand-in for Minecraft's LevelRenderer: draws the level (recorded by the game renderer, not rendered) and collects
// the gizmos emitted meanwhile as the frame's world markers.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.gizmos.GizmoProperties;
import net.minecraft.gizmos.Gizmos;

public class LevelRenderer {
    private List<GizmoProperties> frameGizmos = new ArrayList<>();

    public Gizmos.TemporaryCollection collectPerFrameGizmos() {
        frameGizmos = new ArrayList<>();
        return Gizmos.withCollector(frameGizmos);
    }

    public void renderLevel() {
        try (Gizmos.TemporaryCollection gizmos = collectPerFrameGizmos()) {
            // The level's own blocks and entities are not drawn by the stand-in.
        }
    }

    /** The gizmos collected in the last frame. */
    public List<GizmoProperties> frameGizmos() {
        return frameGizmos;
    }
}
