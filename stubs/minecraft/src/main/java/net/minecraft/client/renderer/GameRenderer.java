// Stand-in for Minecraft's GameRenderer: sets up the main camera and the projection for each rendered frame and
// draws the level into the main render target (recorded, not rendered).
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

import org.joml.Matrix4f;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private Matrix4f levelProjection;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    public void renderLevel(float partialTick) {
        if (minecraft.level != null && minecraft.player != null) {
            mainCamera.setup(minecraft.level, minecraft.player, !minecraft.options.getCameraType().isFirstPerson(),
                    minecraft.options.getCameraType().isMirrored(), partialTick);
            levelProjection = getProjectionMatrix(70.0F);
            minecraft.getMainRenderTarget().operations().add("level");
        }
    }

    public Matrix4f getProjectionMatrix(float fov) {
        float aspect = (float) minecraft.getWindow().getWidth() / minecraft.getWindow().getHeight();
        return new Matrix4f().perspective((float) Math.toRadians(fov), aspect, 0.05F, 1024.0F);
    }
}
