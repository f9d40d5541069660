// Stand-in for Minecraft's GameRenderer: renders a frame: sets up the main camera and the projection, draws the
// level into the main render target (recorded, not rendered), then the HUD and the GUI (recorded in a GuiGraphics).
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

import org.joml.Matrix4f;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private GuiGraphics lastFrame = new GuiGraphics();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    // One frame: the level and the HUD (when there is a level), then the open screen over them.
    public void render(DeltaTracker deltaTracker, boolean advanceGameTime) {
        if (minecraft.level != null) {
            renderLevel(deltaTracker.getGameTimeDeltaPartialTick(true));
        }
        GuiGraphics graphics = new GuiGraphics();
        if (minecraft.level != null) {
            minecraft.gui.render(graphics, deltaTracker);
        }
        if (minecraft.screen != null) {
            minecraft.screen.render(graphics, -1, -1, deltaTracker.getGameTimeDeltaPartialTick(false));
        }
        lastFrame = graphics;
    }

    /** What the last frame drew over the level. */
    public GuiGraphics lastFrame() {
        return lastFrame;
    }

    public void renderLevel(float partialTick) {
        if (minecraft.level != null && minecraft.player != null) {
            mainCamera.setup(minecraft.level, minecraft.player, !minecraft.options.getCameraType().isFirstPerson(),
                    minecraft.options.getCameraType().isMirrored(), partialTick);
            getProjectionMatrix(70.0F);
            minecraft.getMainRenderTarget().operations().add("level");
            minecraft.levelRenderer.renderLevel();
        }
    }

    public Matrix4f getProjectionMatrix(float fov) {
        float aspect = (float) minecraft.getWindow().getWidth() / minecraft.getWindow().getHeight();
        return new Matrix4f().perspective((float) Math.toRadians(fov), aspect, 0.05F, 1024.0F);
    }
}
