// Stand-in for the Minecraft client's main loop and its window's keyboard and mouse, loaded in the game class
// loader: creates Minecraft, runs client ticks (posting ClientTickEvent.Post after each) and carries out typed
// commands one per line, printing what happens.
// A new command is one more case in execute().
package host.game;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.NoteBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

public final class Commands {
    private static final Pattern DRAWN_TEXT = Pattern.compile("text \"(.*)\" at (-?\\d+),(-?\\d+)( shadow)?( bold)? #\\p{XDigit}{8}");

    private final Minecraft minecraft;

    private Commands(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public static void run(Path gameDir, List<Path> mods, BufferedReader input) throws IOException {
        Commands commands = new Commands(new Minecraft(gameDir.toFile(), mods));
        commands.tick(1);
        System.out.println("[host] Minecraft " + host.Main.MINECRAFT_VERSION + " started in " + gameDir
                + ". Commands: tick [n], key <name>, screen, click <x> <y> | click <text>,"
                + " scroll <x> <y> <amount>, type <text>,"
                + " drop <file>..., config <modid>, setblock <x> <y> <z> <block> [prop=value]..., player <x> <y> <z>"
                + " [yaw pitch], chat <text>, frame, quit");
        for (String line = input.readLine(); line != null && !line.strip().equals("quit"); line = input.readLine()) {
            if (line.isBlank() || line.strip().startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.strip());
            try {
                commands.execute(line.strip());
            } catch (RuntimeException | LinkageError exception) {
                if (exception.getStackTrace()[0].getClassName().equals(Commands.class.getName())) {
                    System.out.println("Error: " + exception.getMessage());
                } else {
                    exception.printStackTrace(System.out);
                }
            }
        }
        System.out.println("[host] Stopped");
    }

    private void execute(String line) {
        String[] words = line.split("\\s+");
        String rest = line.substring(words[0].length()).strip();
        switch (words[0]) {
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "key" -> key(rest);
            case "screen" -> printScreen();
            case "click" -> click(words, rest);
            case "scroll" -> scroll(words);
            case "type" -> rest.codePoints().forEach(c -> screen().charTyped(new CharacterEvent(c, 0)));
            case "drop" -> screen().onFilesDrop(Arrays.stream(words).skip(1).map(w -> Path.of(w).toAbsolutePath()).toList());
            case "config" -> config(rest);
            case "frame" -> frame();
            case "setblock" -> setBlock(words);
            case "player" -> player(words);
            case "chat" -> chat(rest);
            default -> System.out.println("Unknown command: " + words[0]);
        }
    }

    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            // Work the game runs in the background (e.g. a song decoding) ends before the next tick, as it would
            // in the 50 ms between two ticks of the real client; this keeps the output the same from run to run.
            ForkJoinPool.commonPool().awaitQuiescence(10, TimeUnit.SECONDS);
            minecraft.tick();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
    }

    private Screen screen() {
        if (minecraft.screen == null) {
            throw new IllegalStateException("No screen is open");
        }
        return minecraft.screen;
    }

    /** Presses and releases a key (with Shift held for shift+<name>): with a screen open it goes to the screen,
     *  otherwise to the key mappings bound to it. */
    private void key(String name) {
        boolean shift = name.toLowerCase(Locale.ROOT).startsWith("shift+");
        InputConstants.Key key = InputConstants.getKey("key.keyboard."
                + name.substring(shift ? 6 : 0).toLowerCase(Locale.ROOT).replace('_', '.'));
        if (minecraft.screen != null) {
            KeyEvent event = new KeyEvent(key.getValue(), 0, shift ? 1 : 0);
            boolean handled = minecraft.screen.keyPressed(event);
            if (minecraft.screen != null) {
                minecraft.screen.keyReleased(event);
            }
            System.out.println("Key " + (shift ? "Shift+" : "") + key.getName() + " to screen" + (handled ? "" : ": not handled"));
            return;
        }
        KeyMapping.click(key);
        KeyMapping.set(key, true);
        KeyMapping.set(key, false);
        System.out.println("Key " + key.getName() + " pressed");
    }

    private void printScreen() {
        Screen screen = minecraft.screen;
        if (screen == null) {
            System.out.println("Screen: none");
            return;
        }
        List<String> drawn = render();
        System.out.println("Screen: " + screen.getClass().getName() + " \"" + screen.getTitle().getString() + "\" "
                + screen.width + "x" + screen.height);
        for (AbstractWidget widget : screen.children()) {
            System.out.println("  " + widget.getClass().getSimpleName() + " \"" + widget.getMessage().getString()
                    + "\" at " + widget.getX() + "," + widget.getY() + " size " + widget.getWidth() + "x"
                    + widget.getHeight() + (widget.active ? "" : " inactive") + (widget.visible ? "" : " hidden"));
        }
        drawn.stream().filter(text -> DRAWN_TEXT.matcher(text).matches()).forEach(text -> System.out.println("  " + text));
    }

    /** Clicks at a position, or at the centre of the widget with that text, else of that text drawn in a frame (after a
     *  frame that brings the widgets up to date); with no screen open, the left mouse button in the world. */
    private void click(String[] words, String text) {
        if (minecraft.screen == null) {
            InputConstants.Key button = InputConstants.Type.MOUSE.getOrCreate(0);
            KeyMapping.click(button);
            System.out.println("Clicked " + button.getName() + " in the world");
            return;
        }
        render();
        Screen screen = screen();
        int x;
        int y;
        AbstractWidget widget = screen.children().stream()
                .filter(w -> w.visible && w.getMessage().getString().equals(text)).findFirst().orElse(null);
        if (words.length == 3 && words[1].matches("-?\\d+") && words[2].matches("-?\\d+")) {
            x = Integer.parseInt(words[1]);
            y = Integer.parseInt(words[2]);
        } else if (widget != null) {
            x = widget.getX() + widget.getWidth() / 2;
            y = widget.getY() + widget.getHeight() / 2;
        } else {
            Matcher drawn = render().stream().map(DRAWN_TEXT::matcher).filter(m -> m.matches() && m.group(1).equals(text))
                    .findFirst().orElseThrow(() -> new IllegalArgumentException("No widget or text \"" + text + "\""));
            x = Integer.parseInt(drawn.group(2)) + minecraft.font.width(text) / 2;
            y = Integer.parseInt(drawn.group(3)) + minecraft.font.lineHeight / 2;
        }
        MouseButtonEvent event = new MouseButtonEvent(x, y, 0, 0);
        boolean handled = screen.mouseClicked(event, false);
        if (minecraft.screen != null) {
            minecraft.screen.mouseReleased(event);
        }
        System.out.println("Clicked " + x + "," + y + (handled ? "" : ": not handled"));
    }

    /** Turns the mouse wheel over a position of the open screen (a positive amount scrolls up). */
    private void scroll(String[] words) {
        render();
        boolean handled = screen().mouseScrolled(Double.parseDouble(words[1]), Double.parseDouble(words[2]), 0,
                Double.parseDouble(words[3]));
        System.out.println("Scrolled " + words[3] + " at " + words[1] + "," + words[2] + (handled ? "" : ": not handled"));
    }

    /** The mod list's Config button: the mod's IConfigScreenFactory, with the current screen as parent. */
    private void config(String modId) {
        if (host.Main.fabric) {
            minecraft.setScreen(Fabric.configScreen(modId, minecraft.screen));
            return;
        }
        ModContainer container = ModList.get().getModContainerById(modId)
                .orElseThrow(() -> new IllegalArgumentException("No mod " + modId));
        IConfigScreenFactory factory = container.getCustomExtension(IConfigScreenFactory.class)
                .orElseThrow(() -> new IllegalArgumentException(modId + " has no config screen"));
        minecraft.setScreen((Screen) factory.createScreen(container, minecraft.screen));
    }

    /** Renders one frame through the game renderer; prints what was drawn, the world's gizmos and what was done to the
     *  main target. */
    private void frame() {
        RenderTarget target = minecraft.getMainRenderTarget();
        target.operations().clear();
        minecraft.gameRenderer.render(DeltaTracker.ONE, true);
        minecraft.gameRenderer.lastFrame().drawn().forEach(System.out::println);
        minecraft.levelRenderer.frameGizmos().forEach(gizmo -> System.out.println("gizmo: " + gizmo));
        target.operations().forEach(operation -> System.out.println("main target: " + operation));
        Camera camera = minecraft.gameRenderer.getMainCamera();
        System.out.println(String.format(Locale.ROOT, "camera: %s at %s, %.2f from the player's eyes (camera_distance %.2f)",
                minecraft.options.getCameraType(), camera.position(), camera.position().distanceTo(minecraft.player.getEyePosition()),
                minecraft.player.getAttributeValue(Attributes.CAMERA_DISTANCE)));
    }

    /** Sets a block and its properties; a note block placed takes the instrument of the block below it. */
    private void setBlock(String[] words) {
        BlockPos pos = new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
        String id = words[4].contains(":") ? words[4] : "minecraft:" + words[4];
        Block block = Blocks.BY_NAME.get(id);
        if (block == null) {
            throw new IllegalArgumentException("No block " + id);
        }
        BlockState state = block.defaultBlockState();
        if (block instanceof NoteBlock) {
            state = state.setValue(NoteBlock.INSTRUMENT, minecraft.level.getBlockState(pos.below()).instrument());
        }
        for (String assignment : Arrays.copyOfRange(words, 5, words.length)) {
            String[] parts = assignment.split("=", 2);
            Property<?> property = state.getProperties().stream().filter(p -> p.getName().equals(parts[0])).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException(id + " has no property " + parts[0]));
            state = withValue(state, property, parts.length > 1 ? parts[1] : "");
        }
        minecraft.level.setBlock(pos, state, 3);
        System.out.println("Block " + pos + ": " + state);
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        return state.setValue(property, property.getValue(value)
                .orElseThrow(() -> new IllegalArgumentException("No value " + value + " for " + property.getName())));
    }

    /** Moves the player to x y z (its feet), turned to yaw and pitch in degrees when given. */
    private void player(String[] words) {
        minecraft.player.setPos(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
        if (words.length > 5) {
            minecraft.player.setYRot(Float.parseFloat(words[4]));
            minecraft.player.setXRot(Float.parseFloat(words[5]));
        }
        System.out.println("Player at " + minecraft.player.position() + " yaw " + minecraft.player.getYRot()
                + " pitch " + minecraft.player.getXRot());
    }

    /** Opens the chat screen as the chat key does, types the text into it and presses Enter, which sends it. */
    private void chat(String text) {
        minecraft.setScreen(new ChatScreen(""));
        text.codePoints().forEach(c -> minecraft.screen.charTyped(new CharacterEvent(c, 0)));
        key("ENTER");
    }

    /** Renders one frame of the open screen and returns what was drawn. */
    private List<String> render() {
        GuiGraphics graphics = new GuiGraphics();
        if (minecraft.screen != null) {
            minecraft.screen.render(graphics, -1, -1, 0f);
        }
        return graphics.drawn();
    }
}
