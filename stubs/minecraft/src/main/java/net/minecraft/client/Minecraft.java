// Stand-in for the Minecraft client: game directory, options, font, window, the open screen, the world and player,
// and client ticks.
package net.minecraft.client;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.locale.Language;

public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options;
    public final Font font;
    public Screen screen;
    public final GameRenderer gameRenderer = new GameRenderer(this);
    public ClientLevel level;
    public LocalPlayer player;
    private final Window window;
    private final List<Path> resourcePacks;

    public Minecraft(File gameDirectory, List<Path> resourcePacks) {
        instance = this;
        this.gameDirectory = gameDirectory;
        this.resourcePacks = List.copyOf(resourcePacks);
        this.window = new Window(1280, 720, 2);
        this.font = new Font();
        this.options = new Options(this, gameDirectory);
        reloadResourcePacks();
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public void reloadResourcePacks() {
        Language.inject(Language.loadFrom(resourcePacks, options.languageCode));
    }

    public Window getWindow() {
        return window;
    }

    public void setScreen(Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        this.screen = screen;
        System.out.println("Screen: " + (screen == null ? "none"
                : screen.getClass().getName() + " \"" + screen.getTitle().getString() + "\""));
        if (screen != null) {
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public void tick() {
        if (screen != null) {
            screen.tick();
        }
        while (options.keyTogglePerspective.consumeClick()) {
            options.setCameraType(options.getCameraType().cycle());
        }
    }
}
