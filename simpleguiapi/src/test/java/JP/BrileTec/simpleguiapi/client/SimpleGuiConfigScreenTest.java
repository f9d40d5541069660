package JP.BrileTec.simpleguiapi.client;

import static JP.BrileTec.simpleguiapi.client.ScreenDriver.click;
import static JP.BrileTec.simpleguiapi.client.ScreenDriver.key;
import static JP.BrileTec.simpleguiapi.client.ScreenDriver.texts;
import static JP.BrileTec.simpleguiapi.client.ScreenDriver.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import JP.BrileTec.simpleguiapi.api.SimpleGuiCallbacks;
import JP.BrileTec.simpleguiapi.api.SimpleGuiDefinition;
import JP.BrileTec.simpleguiapi.api.SimpleGuiDefinition.BooleanSetting;
import JP.BrileTec.simpleguiapi.api.SimpleGuiDefinition.ButtonControl;
import JP.BrileTec.simpleguiapi.api.SimpleGuiDefinition.DoubleSetting;
import JP.BrileTec.simpleguiapi.api.SimpleGuiDefinition.EnumSetting;
import JP.BrileTec.simpleguiapi.api.SimpleGuiDefinition.InputComboSetting;
import JP.BrileTec.simpleguiapi.api.SimpleGuiDefinition.KeyBindSetting;
import JP.BrileTec.simpleguiapi.api.SimpleGuiDefinition.OverlayAnchor;
import JP.BrileTec.simpleguiapi.api.SimpleGuiDefinition.OverlayInteractionHandler;
import JP.BrileTec.simpleguiapi.api.SimpleGuiDefinition.OverlayPanel;
import JP.BrileTec.simpleguiapi.api.SimpleGuiDefinition.OverlayRenderContext;
import JP.BrileTec.simpleguiapi.api.SimpleGuiDefinition.TextFieldControl;
import JP.BrileTec.simpleguiapi.api.SimpleGuiTab;
import JP.BrileTec.simpleguiapi.api.TranslationResolver;
import JP.BrileTec.simpleguiapi.compat.GLFW;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimpleGuiConfigScreenTest {
    private static final TranslationResolver TR = Component::translatable;

    @TempDir
    Path gameDir;

    @Test
    void entriesChangeByClicksArrowKeysControlsAndKeyCapture() {
        Minecraft minecraft = new Minecraft(gameDir.toFile(), List.of());
        boolean[] flag = {false};
        double[] distance = {4.0};
        String[] mode = {"a"};
        String[] filter = {""};
        String[] combo = {""};
        KeyMapping mapping = new KeyMapping("key.test.open", 79, KeyMapping.Category.MISC);
        SimpleGuiDefinition definition = SimpleGuiDefinition.builder("test.title")
                .addTab(SimpleGuiTab.allTab("all", "simpleguiapi.tab.all"))
                .addTab(SimpleGuiTab.of("keys", "test.tab.keys"))
                .addControl(new ButtonControl("all", "toggle", 6, () -> Component.literal(flag[0] ? "test.on" : "test.off"),
                        () -> flag[0] = !flag[0]))
                .addControl(new TextFieldControl("all", "filter", 6, () -> Component.literal("Filter"),
                        () -> Component.literal("test.filter"), () -> filter[0], value -> filter[0] = value, 20, true))
                .addEntry(new BooleanSetting("general", "test.flag", () -> flag[0], value -> flag[0] = value))
                .addEntry(new DoubleSetting("general", "test.distance", () -> distance[0], value -> distance[0] = value,
                        0.25, 0.0, 40.0, "%.2f"))
                .addEntry(new EnumSetting<>("general", "test.mode", () -> mode[0], value -> mode[0] = value,
                        List.of("a", "b", "c"), Component::literal))
                .addEntry(new SimpleGuiDefinition.SettingEntry("general", "test.unfiltered") {
                    @Override
                    public boolean isVisible() {
                        return filter[0].isEmpty();
                    }

                    @Override
                    public Component valueText(TranslationResolver translations, SimpleGuiDefinition gui, boolean capturing) {
                        return Component.empty();
                    }

                    @Override
                    public void increment(boolean large) {
                    }

                    @Override
                    public void decrement(boolean large) {
                    }
                })
                .addEntry(new KeyBindSetting("keys", "test.key", mapping))
                .addEntry(new InputComboSetting("keys", "test.combo", () -> combo[0], value -> combo[0] = value, ""))
                .build();
        SimpleGuiConfigScreen screen = new SimpleGuiConfigScreen(null, definition, TR);
        minecraft.setScreen(screen);

        click(screen, "test.flag");
        assertTrue(flag[0]);
        assertTrue(texts(screen).containsAll(List.of("ON", "test.on")));
        click(screen, "test.on");
        assertTrue(texts(screen).containsAll(List.of("OFF", "test.off")));
        click(screen, "test.mode", GLFW.GLFW_MOUSE_BUTTON_RIGHT, 0);
        assertEquals("c", mode[0]);
        click(screen, "test.distance");
        key(screen, GLFW.GLFW_KEY_UP, 0);
        key(screen, GLFW.GLFW_KEY_UP, GLFW.GLFW_MOD_SHIFT);
        key(screen, GLFW.GLFW_KEY_DOWN, 0);
        assertEquals(5.25, distance[0]);
        assertTrue(texts(screen).contains("5.25"));
        click(screen, "test.filter");
        type(screen, "x");
        assertEquals("x", filter[0]);
        assertFalse(texts(screen).contains("test.unfiltered"));

        click(screen, "test.tab.keys");
        assertFalse(texts(screen).contains("test.flag"));
        click(screen, "O");
        assertTrue(texts(screen).containsAll(List.of("Press key...", "Press a key to bind (Esc to unbind)")));
        key(screen, 75, 0);
        assertEquals("key.keyboard.k", mapping.saveString());
        click(screen, "K");
        key(screen, GLFW.GLFW_KEY_ESCAPE, 0);
        assertEquals("key.keyboard.unknown", mapping.saveString());
        click(screen, "test.combo");
        key(screen, GLFW.GLFW_KEY_LEFT_CONTROL, 0);
        key(screen, 75, 0);
        assertEquals("Left Control+K", combo[0]);
        assertSame(screen, minecraft.screen);
    }

    @Test
    void callbacksOverlaysFileDropClosingAndRebuiltCopy() {
        Minecraft minecraft = new Minecraft(gameDir.toFile(), List.of());
        List<String> calls = new ArrayList<>();
        SimpleGuiDefinition definition = SimpleGuiDefinition.builder("test.title")
                .addTab(SimpleGuiTab.allTab("all", "simpleguiapi.tab.all"))
                .addTab(SimpleGuiTab.of("two", "test.tab.two"))
                .addEntry(new BooleanSetting("two", "test.flag", () -> true, value -> { }))
                .addEntry(new BooleanSetting("other", "test.other", () -> true, value -> { }))
                .callbacks(SimpleGuiCallbacks.of(() -> calls.add("apply"), () -> calls.add("reset"), () -> calls.add("cancel"),
                        paths -> calls.add("drop " + paths)))
                .addOverlay(new OverlayPanel("preview", null, () -> Component.literal("test.preview"), 100, 60,
                        OverlayAnchor.RIGHT_CENTER, 0, 0, 4, () -> true,
                        context -> context.drawText(Component.literal("test.drawn"), context.contentX(), context.contentY(), -1, false),
                        new OverlayInteractionHandler() {
                            @Override
                            public boolean filesDropped(OverlayRenderContext context, List<Path> paths) {
                                return paths.getFirst().toString().endsWith(".ttf");
                            }
                        }))
                .build();
        SimpleGuiConfigScreen parent = new SimpleGuiConfigScreen(null, definition, TR);
        SimpleGuiConfigScreen screen = new SimpleGuiConfigScreen(parent, definition, TR);
        minecraft.setScreen(screen);
        click(screen, "Reset");
        assertTrue(texts(screen).containsAll(List.of("test.preview", "test.drawn")));
        screen.onFilesDrop(List.of(Path.of("font.ttf")));
        screen.onFilesDrop(List.of(Path.of("song.nbs")));
        click(screen, "test.tab.two");
        SimpleGuiConfigScreen rebuilt = new SimpleGuiConfigScreen(parent, definition, TR);
        rebuilt.inheritViewState(screen);
        minecraft.setScreen(rebuilt);
        assertEquals(List.of("reset", "drop [song.nbs]"), calls);
        assertFalse(texts(rebuilt).contains("test.other"));
        key(rebuilt, GLFW.GLFW_KEY_ESCAPE, 0);
        assertSame(parent, minecraft.screen);
        assertEquals("cancel", calls.getLast());

        minecraft.setScreen(screen);
        click(screen, "Done");
        assertEquals("apply", calls.getLast());
        assertSame(parent, minecraft.screen);
        minecraft.setScreen(screen);
        click(screen, "Cancel");
        assertEquals(List.of("reset", "drop [song.nbs]", "cancel", "apply", "cancel"), calls);
        assertSame(parent, minecraft.screen);
    }

    @Test
    void profilesSaveLoadRenameAndDeleteCodecState() {
        Minecraft minecraft = new Minecraft(gameDir.toFile(), List.of());
        String[] value = {"first"};
        SimpleGuiDefinition definition = SimpleGuiDefinition.builder("test.title")
                .addEntry(new BooleanSetting("all", "test.flag", () -> true, ignored -> { }))
                .profileStateCodec(new SimpleGuiDefinition.ProfileStateCodec() {
                    @Override
                    public Map<String, String> capture() {
                        return Map.of("value", value[0]);
                    }

                    @Override
                    public void restore(Map<String, String> state) {
                        value[0] = state.get("value");
                    }
                })
                .build();
        SimpleGuiConfigScreen screen = new SimpleGuiConfigScreen(null, definition, TR);
        minecraft.setScreen(screen);
        click(screen, "Profiles");
        assertTrue(texts(screen).contains("No profiles"));
        click(screen, "New");
        key(screen, GLFW.GLFW_KEY_ENTER, 0);
        assertTrue(texts(screen).contains("Enter a valid profile name"));
        type(screen, "one");
        key(screen, GLFW.GLFW_KEY_ENTER, 0);
        assertTrue(texts(screen).containsAll(List.of("one", "Profile saved")));
        click(screen, "New");
        type(screen, "one");
        click(screen, "Save");
        assertTrue(texts(screen).contains("That profile name already exists"));
        click(screen, "Back");
        click(screen, "Edit");
        type(screen, "two");
        click(screen, "Save");
        assertTrue(texts(screen).containsAll(List.of("onetwo", "Profile renamed")));

        value[0] = "changed";
        click(screen, "Load");
        assertEquals("first", value[0]);
        assertTrue(texts(screen).contains("test.flag"));
        click(screen, "Profiles");
        click(screen, "onetwo");
        click(screen, "Delete");
        assertTrue(texts(screen).contains("Press delete again to confirm"));
        click(screen, "Confirm");
        assertTrue(texts(screen).containsAll(List.of("No profiles", "Profile deleted")));
    }
}
