// Stand-in for the Minecraft client: game directory, options, font, window, the open screen, the world and player,
// and client ticks.
package net.minecraft.client;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.font.FontManager;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.ShaderManager;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.locale.Language;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options;
    public final Font font;
    public Screen screen;
    public final GameRenderer gameRenderer = new GameRenderer(this);
    public final LevelRenderer levelRenderer = new LevelRenderer();
    public ClientLevel level;
    public LocalPlayer player;
    // The stand-in client has joined a world: a level of blocks, the player, and a connection that prints packets.
    public final Gui gui = new Gui();
    public MultiPlayerGameMode gameMode;
    public HitResult hitResult;
    private ClientPacketListener connection;
    private final Window window;
    private final List<Path> resourcePacks;
    // Resources and rendering: fonts rebuilt on each reload, the main render target, textures and post effects.
    private final FontManager fontManager = new FontManager();
    private final RenderTarget mainRenderTarget;
    private final TextureManager textureManager = new TextureManager();
    private final ResourceManager resourceManager;
    private final ShaderManager shaderManager;
    private final Thread gameThread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public Minecraft(File gameDirectory, List<Path> resourcePacks) {
        instance = this;
        this.gameDirectory = gameDirectory;
        this.resourcePacks = List.copyOf(resourcePacks);
        this.window = new Window(1280, 720, 2);
        this.font = fontManager.createFont();
        this.mainRenderTarget = new TextureTarget("Main", window.getWidth(), window.getHeight(), true);
        this.resourceManager = new ResourceManager(this.resourcePacks);
        this.shaderManager = new ShaderManager(resourceManager);
        this.options = new Options(this, gameDirectory);
        reloadResourcePacks();
        this.level = new ClientLevel();
        this.connection = new ClientPacketListener();
        this.player = new LocalPlayer();
        this.gameMode = new MultiPlayerGameMode(level, connection);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public void reloadResourcePacks() {
        fontManager.reload();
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

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public ShaderManager getShaderManager() {
        return shaderManager;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    // Runs the task now on the game thread, otherwise at the start of the next tick.
    public void execute(Runnable task) {
        if (Thread.currentThread() == gameThread) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    public void tick() {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
            task.run();
        }
        if (screen != null) {
            screen.tick();
        }
        while (options.keyChat.consumeClick()) {
            if (screen == null) {
                setScreen(new ChatScreen(""));
            }
        }
        while (options.keyTogglePerspective.consumeClick()) {
            options.setCameraType(options.getCameraType().cycle());
        }
        hitResult = player.pick(level, player.blockInteractionRange());
        while (options.keyAttack.consumeClick()) {
            if (screen == null && hitResult instanceof BlockHitResult block && block.getType() == HitResult.Type.BLOCK) {
                gameMode.startDestroyBlock(block.getBlockPos(), block.getDirection());
                player.swing(InteractionHand.MAIN_HAND);
            }
        }
    }
}
