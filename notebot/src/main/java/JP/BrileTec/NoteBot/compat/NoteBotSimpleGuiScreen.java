/*
 * Builds the note-bot client settings screen on the shared SimpleGui config framework: tabs and
 * entries are declared in one builder, and each entry reads and writes fields of the controller's
 * NotebotSettings directly, so edits take effect at once. A UiState object holds the song text
 * field, the song filter and a Snapshot of the settings. The first build takes that snapshot, and
 * the cancel-style callback later writes it back. Refreshing swaps in a new screen built from a
 * copy of the UiState, so the song list is rescanned while the snapshot and view state carry over.
 * Dropped .nbs or .txt files are moved into the songs folder under a unique name, and the first
 * one is loaded.
 */
package JP.BrileTec.NoteBot.compat;

import JP.BrileTec.NoteBot.NoteBotClient;
import JP.BrileTec.NoteBot.notebot.InstrumentDetectMode;
import JP.BrileTec.NoteBot.notebot.MarkerStyle;
import JP.BrileTec.NoteBot.notebot.NoteBotController;
import JP.BrileTec.NoteBot.notebot.NotebotMode;
import JP.BrileTec.NoteBot.notebot.NotebotSettings;
import JP.BrileTec.simpleguiapi.api.SimpleGuiCallbacks;
import JP.BrileTec.simpleguiapi.api.SimpleGuiDefinition;
import JP.BrileTec.simpleguiapi.api.SimpleGuiTab;
import JP.BrileTec.simpleguiapi.api.TranslationResolver;
import JP.BrileTec.simpleguiapi.client.SimpleGuiConfigScreen;

import java.awt.Desktop;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The screen object holds only its UiState, so that refreshCurrentScreen can copy the state into
 * the next screen instance.
 */
public final class NoteBotSimpleGuiScreen extends SimpleGuiConfigScreen {
    /**
     * This is the same instance the definition's lambdas capture, so their writes to songInput and
     * songFilter show up here too.
     */
    private final UiState uiState;

    public NoteBotSimpleGuiScreen(Screen parent) {
        // A fresh UiState has a null snapshot, so opening the screen this way makes
        // createDefinition capture the current settings as the restore point.
        this(parent, new UiState());
    }

    private NoteBotSimpleGuiScreen(Screen parent, UiState uiState) {
        // The definition has to exist before the super call, so the UiState is passed in as a
        // parameter instead of being read from the field, which is still unset here. Translation
        // keys are resolved with Component::translatable.
        super(parent, createDefinition(uiState), Component::translatable);
        this.uiState = uiState;
    }

    /**
     * Wires every control and entry to the singleton controller and its settings object. It runs
     * again on each refresh, so it must not overwrite a snapshot that already exists.
     */
    private static SimpleGuiDefinition createDefinition(UiState uiState) {
        NoteBotController controller = NoteBotController.get();
        // initialize is called on every build, including refreshes, before the settings, selected
        // song and song list are read.
        controller.initialize();
        NotebotSettings settings = controller.settings();
        // A snapshot is taken only when none exists yet. A refreshed screen gets a copied UiState
        // that shares the earlier Snapshot, so the restore point stays the state from when the
        // screen was first opened, not the state at the last refresh.
        if (uiState.snapshot == null) {
            uiState.snapshot = Snapshot.from(settings);
        }
        Snapshot snapshot = uiState.snapshot;
        // Each build resets the song field from the controller's current selection. A null
        // selection clears the field, and a selection inside the songs folder becomes a relative
        // path.
        uiState.syncSongInput(controller, controller.selectedSongPath());
        // The song list is read once per build. The song rows, the no-songs placeholder and the
        // Random button's enabled test all use this captured list until the next refresh.
        List<Path> songs = controller.availableSongs();

        // Four callbacks are passed in order: a no-op, a reset to fixed defaults, a restore from
        // the snapshot, and a handler for dropped file paths.
        SimpleGuiCallbacks callbacks = SimpleGuiCallbacks.of(
                () -> {
                },
                () -> {
                    // The defaults below are written straight into the live settings. The slider
                    // defaults declared further down use the same numbers, for example tickDelay
                    // 1, fairPlaySpeed 100 and fairPlayMarkerTicks 10.
                    settings.tickDelay = 1;
                    settings.concurrentTuneBlocks = 1;
                    settings.mode = NotebotMode.EXACT_INSTRUMENTS;
                    settings.instrumentDetectMode = InstrumentDetectMode.BLOCK_STATE;
                    settings.polyphonic = true;
                    settings.autoRotate = true;
                    settings.autoPlay = false;
                    settings.fairPlayMode = false;
                    settings.fairPlaySpeed = 100;
                    settings.fairPlayMarkerTicks = 10;
                    settings.fairPlayAssistPreventRetune = true;
                    settings.fairPlayAssistBlockWrongHits = true;
                    settings.fairPlayAssistAutoTap = false;
                    settings.fairPlayAssistAutoTapCps = 10;
                    settings.fairPlayWaitForHit = false;
                    settings.roundOutOfRange = false;
                    settings.swingArm = true;
                    settings.renderBoxes = true;
                    settings.markerStyle = MarkerStyle.BOX;
                    settings.renderText = true;
                    settings.showHui = true;
                    settings.showScannedNoteblocks = false;
                    settings.renderBoxesThroughBlocks = false;
                    settings.renderLineWidth = 1.0F;
                    // The selection is cleared with an empty string rather than null. Both song
                    // fields are cleared below, so the text field does not keep showing a song
                    // that is no longer selected.
                    settings.selectedSongPath = "";
                    settings.resetRenderColorsToDefault();
                    uiState.songFilter = "";
                    uiState.songInput = "";
                },
                () -> {
                    // restore writes back every captured field, selectedSongPath included. The
                    // song field is then rebuilt from the controller's selection, not from the
                    // snapshot.
                    snapshot.restore(settings);
                    uiState.songFilter = "";
                    uiState.syncSongInput(controller, controller.selectedSongPath());
                },
                paths -> withClient(client -> loadDroppedSong(client, controller, uiState, paths))
        );

        // Tab ids declared here are the strings each entry and control passes as its first
        // argument. An entry with a misspelt id would not match any of these tabs.
        SimpleGuiDefinition.Builder builder = SimpleGuiDefinition.builder("screen.notebot.title")
                .addTab(SimpleGuiTab.allTab("all", "simpleguiapi.tab.all"))
                .addTab(SimpleGuiTab.of("keys", "tab.notebot.keys"))
                .addTab(SimpleGuiTab.of("songs", "tab.notebot.songs"))
                .addTab(SimpleGuiTab.of("play", "tab.notebot.play"))
                .addTab(SimpleGuiTab.of("fairplay", "tab.notebot.fair_play"))
                .addTab(SimpleGuiTab.of("render", "tab.notebot.render"))
                .addTab(SimpleGuiTab.of("colors", "tab.notebot.colors"))
                .addEntry(new SimpleGuiDefinition.KeyBindSetting(
                        "keys",
                        "key.notebot.open_gui",
                        NoteBotClient.OPEN_GUI_KEYBIND
                ))
                .addEntry(new SimpleGuiDefinition.KeyBindSetting(
                        "keys",
                        "key.notebot.toggle_play_pause",
                        NoteBotClient.TOGGLE_PLAY_PAUSE_KEYBIND
                ))
                .addControl(new SimpleGuiDefinition.ButtonControl(
                        "play",
                        "play_pause",
                        3,
                        () -> Component.translatable(controller.isPlaying() ? "button.notebot.pause" : "button.notebot.play"),
                        () -> withClient(client -> {
                            // The choice is made at click time from the controller's current
                            // state, so one button both starts and pauses playback.
                            if (controller.isPlaying()) {
                                controller.pause(client);
                            } else {
                                controller.play(client);
                            }
                        })
                ))
                .addControl(new SimpleGuiDefinition.ButtonControl(
                        "play",
                        "stop",
                        3,
                        () -> Component.translatable("button.notebot.stop"),
                        () -> withClient(controller::stop)
                ))
                .addControl(new SimpleGuiDefinition.ButtonControl(
                        "play",
                        "instruments",
                        3,
                        () -> Component.translatable("button.notebot.instruments"),
                        () -> withClient(controller::previewRequiredInstruments)
                ))
                .addControl(new SimpleGuiDefinition.ButtonControl(
                        "play",
                        "center",
                        3,
                        () -> Component.translatable("button.notebot.center"),
                        () -> withClient(controller::centerPlayer)
                ))
                .addControl(new SimpleGuiDefinition.TextFieldControl(
                        "songs",
                        "song_input",
                        8,
                        () -> Component.translatable("field.notebot.song"),
                        () -> Component.translatable("field.notebot.song.suggestion"),
                        () -> uiState.songInput,
                        value -> uiState.songInput = value,
                        260,
                        false
                ))
                .addControl(new SimpleGuiDefinition.ButtonControl(
                        "songs",
                        "load",
                        2,
                        () -> Component.translatable("button.notebot.load"),
                        () -> withClient(client -> {
                            // The typed text is resolved first, falling back to the current
                            // selection. On success the field is rewritten to the resolved path's
                            // canonical form, for example a relative name under the songs folder.
                            Path songPath = resolveSongInput(controller, uiState);
                            if (songPath != null) {
                                uiState.syncSongInput(controller, songPath);
                            }
                            // The final false distinguishes a normal load from the Preview
                            // button's true.
                            controller.loadSongFromPath(client, songPath, false);
                        }),
                        () -> resolveSongInput(controller, uiState) != null
                ))
                .addControl(new SimpleGuiDefinition.ButtonControl(
                        "songs",
                        "preview",
                        2,
                        () -> Component.translatable("button.notebot.preview"),
                        () -> withClient(client -> {
                            Path songPath = resolveSongInput(controller, uiState);
                            if (songPath != null) {
                                uiState.syncSongInput(controller, songPath);
                            }
                            // Same flow as Load, but the controller receives true for the last
                            // argument.
                            controller.loadSongFromPath(client, songPath, true);
                        }),
                        () -> resolveSongInput(controller, uiState) != null
                ))
                .addControl(new SimpleGuiDefinition.TextFieldControl(
                        "songs",
                        "song_filter",
                        6,
                        () -> Component.literal("Filter"),
                        () -> Component.literal("filter songs"),
                        () -> uiState.songFilter,
                        value -> uiState.songFilter = value,
                        120,
                        true
                ))
                .addControl(new SimpleGuiDefinition.ButtonControl(
                        "songs",
                        "random",
                        2,
                        () -> Component.translatable("button.notebot.random"),
                        () -> withClient(client -> {
                            // The field is resynced only when the controller reports that a random
                            // song was played, so a failed attempt leaves the typed text alone.
                            if (controller.playRandomSong(client)) {
                                uiState.syncSongInput(controller, controller.selectedSongPath());
                            }
                        }),
                        () -> !songs.isEmpty()
                ))
                .addControl(new SimpleGuiDefinition.ButtonControl(
                        "songs",
                        "refresh",
                        2,
                        () -> Component.translatable("button.notebot.refresh"),
                        NoteBotSimpleGuiScreen::refreshCurrentScreen
                ))
                .addControl(new SimpleGuiDefinition.ButtonControl(
                        "songs",
                        "folder",
                        2,
                        () -> Component.translatable("button.notebot.folder"),
                        () -> openSongsFolder(controller)
                ))
                .addEntry(new LocalEnumSetting<>(
                        "play",
                        "label.notebot.mode",
                        () -> settings.mode,
                        value -> settings.mode = value,
                        NotebotMode.values(),
                        value -> Component.translatable(value == NotebotMode.ANY_INSTRUMENT
                                ? "value.notebot.mode.any"
                                : "value.notebot.mode.exact")
                ))
                .addEntry(new LocalEnumSetting<>(
                        "play",
                        "label.notebot.detect",
                        () -> settings.instrumentDetectMode,
                        value -> settings.instrumentDetectMode = value,
                        InstrumentDetectMode.values(),
                        value -> Component.translatable(value == InstrumentDetectMode.BELOW_BLOCK
                                ? "value.notebot.detect.below"
                                : "value.notebot.detect.block_state")
                ))
                .addEntry(new SimpleGuiDefinition.DoubleSetting(
                        "play",
                        "label.notebot.tick_delay",
                        () -> settings.tickDelay,
                        value -> settings.tickDelay = Math.max(1, Math.min(20, (int) Math.round(value))),
                        1.0D,
                        1.0D,
                        20.0D,
                        "%.0f"
                ))
                .addEntry(new ConcurrentTuneBlocksSetting(
                        "play",
                        "label.notebot.click_limit",
                        controller
                ))
                .addEntry(new SimpleGuiDefinition.BooleanSetting(
                        "play",
                        "label.notebot.polyphonic",
                        () -> settings.polyphonic,
                        value -> settings.polyphonic = value
                ))
                .addEntry(new SimpleGuiDefinition.BooleanSetting(
                        "play",
                        "label.notebot.auto_rotate",
                        () -> settings.autoRotate,
                        value -> settings.autoRotate = value
                ))
                .addEntry(new SimpleGuiDefinition.BooleanSetting(
                        "play",
                        "label.notebot.auto_play",
                        () -> settings.autoPlay,
                        value -> settings.autoPlay = value
                ))
                .addEntry(new SimpleGuiDefinition.BooleanSetting(
                        "fairplay",
                        "label.notebot.fair_play",
                        () -> settings.fairPlayMode,
                        value -> settings.fairPlayMode = value
                ))
                .addEntry(new SimpleGuiDefinition.BooleanSetting(
                        "fairplay",
                        "label.notebot.wait_for_hit",
                        () -> settings.fairPlayWaitForHit,
                        value -> settings.fairPlayWaitForHit = value
                ))
                .addEntry(new SimpleGuiDefinition.DoubleSetting(
                        "fairplay",
                        "label.notebot.guide_speed",
                        () -> settings.fairPlaySpeed,
                        value -> settings.fairPlaySpeed = Math.max(25, Math.min(100, (int) Math.round(value))),
                        100.0D,
                        25.0D,
                        100.0D,
                        "%.0f%%"
                ))
                .addEntry(new SimpleGuiDefinition.DoubleSetting(
                        "fairplay",
                        "label.notebot.marker_time",
                        () -> settings.fairPlayMarkerTicks / 20.0D,
                        value -> settings.fairPlayMarkerTicks = Math.max(0, Math.min(100, (int) Math.round(value * 20.0D))),
                        0.5D,
                        0.0D,
                        5.0D,
                        "%.2fs"
                ))
                .addEntry(new SimpleGuiDefinition.BooleanSetting(
                        "fairplay",
                        "label.notebot.assist_retune",
                        () -> settings.fairPlayAssistPreventRetune,
                        value -> settings.fairPlayAssistPreventRetune = value
                ))
                .addEntry(new SimpleGuiDefinition.BooleanSetting(
                        "fairplay",
                        "label.notebot.assist_wrong_hit",
                        () -> settings.fairPlayAssistBlockWrongHits,
                        value -> settings.fairPlayAssistBlockWrongHits = value
                ))
                .addEntry(new SimpleGuiDefinition.BooleanSetting(
                        "fairplay",
                        "label.notebot.assist_auto_tap",
                        () -> settings.fairPlayAssistAutoTap,
                        value -> settings.fairPlayAssistAutoTap = value
                ))
                .addEntry(new SimpleGuiDefinition.DoubleSetting(
                        "fairplay",
                        "label.notebot.auto_tap_speed",
                        () -> settings.fairPlayAssistAutoTapCps,
                        value -> settings.fairPlayAssistAutoTapCps = Math.max(1, Math.min(20, (int) Math.round(value))),
                        10.0D,
                        1.0D,
                        20.0D,
                        "%.0f/s"
                ))
                .addEntry(new SimpleGuiDefinition.BooleanSetting(
                        "play",
                        "label.notebot.round_out_of_range",
                        () -> settings.roundOutOfRange,
                        value -> settings.roundOutOfRange = value
                ))
                .addEntry(new SimpleGuiDefinition.BooleanSetting(
                        "play",
                        "label.notebot.swing_arm",
                        () -> settings.swingArm,
                        value -> settings.swingArm = value
                ))
                .addEntry(new SimpleGuiDefinition.BooleanSetting(
                        "render",
                        "label.notebot.render_boxes",
                        () -> settings.renderBoxes,
                        value -> settings.renderBoxes = value
                ))
                .addEntry(new SimpleGuiDefinition.EnumSetting<>(
                        "render",
                        "label.notebot.marker_style",
                        () -> settings.markerStyle,
                        value -> settings.markerStyle = value == null ? MarkerStyle.BOX : value,
                        List.of(MarkerStyle.values()),
                        value -> value == null
                                ? Component.literal("")
                                : Component.translatable("value.notebot.marker_style." + value.name().toLowerCase(Locale.ROOT))
                ))
                .addEntry(new SimpleGuiDefinition.BooleanSetting(
                        "render",
                        "label.notebot.through_blocks",
                        () -> settings.renderBoxesThroughBlocks,
                        value -> settings.renderBoxesThroughBlocks = value
                ))
                .addEntry(new SimpleGuiDefinition.DoubleSetting(
                        "render",
                        "label.notebot.line_width",
                        () -> settings.renderLineWidth,
                        value -> settings.renderLineWidth = (float) Math.max(0.5D, Math.min(5.0D, value)),
                        1.0D,
                        0.5D,
                        5.0D,
                        "%.1f"
                ))
                .addEntry(new SimpleGuiDefinition.BooleanSetting(
                        "render",
                        "label.notebot.render_text",
                        () -> settings.renderText,
                        value -> settings.renderText = value
                ))
                .addEntry(new SimpleGuiDefinition.BooleanSetting(
                        "render",
                        "label.notebot.show_hui",
                        () -> settings.showHui,
                        value -> settings.showHui = value
                ))
                .addEntry(new SimpleGuiDefinition.BooleanSetting(
                        "render",
                        "label.notebot.show_scanned",
                        () -> settings.showScannedNoteblocks,
                        value -> settings.showScannedNoteblocks = value
                ))
                .addEntry(new SimpleGuiDefinition.ColorSetting(
                        "colors",
                        "color_target.notebot.marker_fill",
                        () -> settings.guideFillColor,
                        value -> settings.guideFillColor = value,
                        true
                ))
                .addEntry(new SimpleGuiDefinition.ColorSetting(
                        "colors",
                        "color_target.notebot.tuned_fill",
                        () -> settings.tunedFillColor,
                        value -> settings.tunedFillColor = value,
                        true
                ))
                .addEntry(new SimpleGuiDefinition.ColorSetting(
                        "colors",
                        "color_target.notebot.tuned_line",
                        () -> settings.tunedLineColor,
                        value -> settings.tunedLineColor = value,
                        true
                ))
                .addEntry(new SimpleGuiDefinition.ColorSetting(
                        "colors",
                        "color_target.notebot.untuned_fill",
                        () -> settings.untunedFillColor,
                        value -> settings.untunedFillColor = value,
                        true
                ))
                .addEntry(new SimpleGuiDefinition.ColorSetting(
                        "colors",
                        "color_target.notebot.untuned_line",
                        () -> settings.untunedLineColor,
                        value -> settings.untunedLineColor = value,
                        true
                ))
                .addEntry(new SimpleGuiDefinition.ColorSetting(
                        "colors",
                        "color_target.notebot.clicked_fill",
                        () -> settings.clickedFillColor,
                        value -> settings.clickedFillColor = value,
                        true
                ))
                .addEntry(new SimpleGuiDefinition.ColorSetting(
                        "colors",
                        "color_target.notebot.clicked_line",
                        () -> settings.clickedLineColor,
                        value -> settings.clickedLineColor = value,
                        true
                ))
                .addEntry(new SimpleGuiDefinition.ColorSetting(
                        "colors",
                        "color_target.notebot.scanned_fill",
                        () -> settings.scannedFillColor,
                        value -> settings.scannedFillColor = value,
                        true
                ))
                .addEntry(new SimpleGuiDefinition.ColorSetting(
                        "colors",
                        "color_target.notebot.scanned_line",
                        () -> settings.scannedLineColor,
                        value -> settings.scannedLineColor = value,
                        true
                ))
                .addEntry(new SimpleGuiDefinition.ColorSetting(
                        "colors",
                        "color_target.notebot.text_color",
                        () -> settings.textColor,
                        value -> settings.textColor = value,
                        true
                ))
                .addEntry(new SimpleGuiDefinition.ColorSetting(
                        "colors",
                        "color_target.notebot.text_background",
                        () -> settings.textBackgroundColor,
                        value -> settings.textBackgroundColor = value,
                        true
                ))
                .addEntry(new ActionSettingEntry(
                        "colors",
                        "label.notebot.reset_render_colors",
                        "value.notebot.open",
                        settings::resetRenderColorsToDefault
                ))
                .callbacks(callbacks)
                .onValueKey("value.notebot.on")
                .offValueKey("value.notebot.off");

        // With no songs, a placeholder row whose action does nothing is shown instead of a list.
        if (songs.isEmpty()) {
            builder.addEntry(new ActionSettingEntry(
                    "songs",
                    "label.notebot.no_songs",
                    "value.notebot.none",
                    () -> {
                    }
            ));
        } else {
            // This placeholder stays hidden until a non-blank filter matches none of the captured
            // songs.
            builder.addEntry(new FilterEmptySetting(
                    "songs",
                    "label.notebot.no_songs",
                    songs,
                    uiState
            ));
            for (Path songPath : songs) {
                // getFileName is null only for a path with no name element, such as a root, and
                // then the full path text is used. The label is passed in the translation-key
                // slot.
                String label = songPath.getFileName() == null ? songPath.toString() : songPath.getFileName().toString();
                builder.addEntry(new SongSelectSetting(
                        "songs",
                        label,
                        controller,
                        uiState,
                        songPath
                ));
            }
        }

        return builder.build();
    }

    /**
     * Every button action goes through this method, so nothing runs while Minecraft.getInstance()
     * returns null.
     */
    private static void withClient(Consumer<Minecraft> action) {
        Minecraft client = Minecraft.getInstance();
        if (client != null) {
            action.accept(client);
        }
    }

    /**
     * Rebuilds only when the current screen is this screen type. The copied UiState keeps the
     * typed text, filter and original snapshot, and inheritViewState carries view state over from
     * the old screen.
     */
    private static void refreshCurrentScreen() {
        Minecraft client = Minecraft.getInstance();
        if (client != null && client.screen instanceof NoteBotSimpleGuiScreen screen) {
            NoteBotSimpleGuiScreen nextScreen = new NoteBotSimpleGuiScreen(screen.parentScreen(), screen.uiState.copy());
            nextScreen.inheritViewState(screen);
            client.setScreen(nextScreen);
        }
    }

    /**
     * This variant is used after a drop and resyncs the copied song field to the imported path
     * before rebuilding. createDefinition then syncs the field again from the controller's
     * selection.
     */
    private static void refreshCurrentScreen(Minecraft client, NoteBotController controller, Path selectedSongPath) {
        if (client != null && client.screen instanceof NoteBotSimpleGuiScreen screen) {
            UiState nextState = screen.uiState.copy();
            if (selectedSongPath != null) {
                nextState.syncSongInput(controller, selectedSongPath);
            }
            NoteBotSimpleGuiScreen nextScreen = new NoteBotSimpleGuiScreen(screen.parentScreen(), nextState);
            nextScreen.inheritViewState(screen);
            client.setScreen(nextScreen);
        }
    }

    /**
     * The path is made absolute and normalized before being handed to any launcher. A null songs
     * directory does nothing.
     */
    private static void openSongsFolder(NoteBotController controller) {
        Path songsDir = controller.songsDir();
        if (songsDir == null) {
            return;
        }
        Path resolved = songsDir.toAbsolutePath().normalize();
        if (tryOpenWithDesktop(resolved)) {
            return;
        }
        openSongsFolderFallback(resolved);
    }

    /**
     * Returns true only when the Desktop API reports OPEN as supported and open() completes. Any
     * exception, such as a missing association or an I/O error, returns false so the OS-command
     * fallback runs.
     */
    private static boolean tryOpenWithDesktop(Path path) {
        try {
            if (!Desktop.isDesktopSupported()) {
                return false;
            }
            Desktop desktop = Desktop.getDesktop();
            if (!desktop.isSupported(Desktop.Action.OPEN)) {
                return false;
            }
            desktop.open(path.toFile());
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * The launcher is picked by substring of the lower-cased os.name: "win" matches Windows, "mac"
     * matches macOS, and anything else uses xdg-open. The process is started but not waited on,
     * and a failure to start is swallowed.
     */
    private static void openSongsFolderFallback(Path path) {
        String osName = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        String target = path.toString();
        try {
            if (osName.contains("win")) {
                new ProcessBuilder("explorer.exe", target).start();
            } else if (osName.contains("mac")) {
                new ProcessBuilder("open", target).start();
            } else {
                new ProcessBuilder("xdg-open", target).start();
            }
        } catch (Exception ignored) {
            // Ignore OS launcher failures.
        }
    }

    /**
     * Only a non-blank field is sent to the controller's resolver, which may return null. An empty
     * or whitespace-only field falls back to the current selection.
     */
    private static Path resolveSongInput(NoteBotController controller, UiState uiState) {
        if (!uiState.songInput.isBlank()) {
            return controller.resolveSongInput(uiState.songInput);
        }
        return controller.selectedSongPath();
    }

    /**
     * Dropped files that can be imported take priority. Only the first imported file is loaded,
     * and the screen is rebuilt so the new song appears in the list.
     */
    private static void loadDroppedSong(Minecraft client, NoteBotController controller, UiState uiState, List<Path> paths) {
        List<Path> importedSongs = importDroppedSongs(controller, paths);
        if (!importedSongs.isEmpty()) {
            Path songPath = importedSongs.getFirst();
            uiState.syncSongInput(controller, songPath);
            controller.loadSongFromPath(client, songPath, false);
            refreshCurrentScreen(client, controller, songPath);
            return;
        }

        // If nothing could be imported, the first non-null dropped path is handed to the
        // controller in place, without moving it and without a refresh.
        Path firstPath = firstDroppedPath(paths);
        if (firstPath != null) {
            controller.loadSongFromPath(client, firstPath, false);
        }
    }

    /**
     * Keeps the drop order and skips unsupported or failed files, so the first element is the
     * earliest dropped file that was moved. A null list or missing songs directory gives an empty
     * list.
     */
    private static List<Path> importDroppedSongs(NoteBotController controller, List<Path> paths) {
        List<Path> importedSongs = new ArrayList<>();
        if (paths == null) {
            return importedSongs;
        }
        Path songsDir = controller.songsDir();
        if (songsDir == null) {
            return importedSongs;
        }

        for (Path path : paths) {
            if (isSupportedDroppedSong(path)) {
                Path imported = moveDroppedFile(path, songsDir);
                if (imported != null) {
                    importedSongs.add(imported);
                }
            }
        }
        return importedSongs;
    }

    /**
     * Returns the file's new absolute path, the source itself when it already sits at the chosen
     * target, or null on an I/O or security failure. The target directory is created first if it
     * does not exist.
     */
    private static Path moveDroppedFile(Path sourcePath, Path targetDir) {
        if (sourcePath == null || sourcePath.getFileName() == null || targetDir == null) {
            return null;
        }

        Path source = sourcePath.toAbsolutePath().normalize();
        try {
            Files.createDirectories(targetDir);
            Path target = uniqueTargetPath(targetDir.toAbsolutePath().normalize(), source.getFileName().toString(), source);
            if (source.equals(target)) {
                return source;
            }
            // Files.move is called without REPLACE_EXISTING, so uniqueTargetPath must supply a
            // free name or the move fails and null is returned.
            return Files.move(source, target).toAbsolutePath().normalize();
        } catch (IOException | SecurityException ignored) {
            return null;
        }
    }

    /**
     * Picks the first free name by numbering before the last dot. If song.nbs and song-1.nbs
     * exist, the result is song-2.nbs. The loop also stops on the source's own path, so a file
     * already in the folder is not renamed.
     */
    private static Path uniqueTargetPath(Path targetDir, String fileName, Path source) throws IOException {
        Path candidate = targetDir.resolve(fileName).normalize();
        if (source.equals(candidate) || !Files.exists(candidate)) {
            return candidate;
        }

        int dot = fileName.lastIndexOf('.');
        // A dot at index 0 is not treated as an extension separator, so a file named ".nbs" gets
        // numbered as ".nbs-1".
        String base = dot > 0 ? fileName.substring(0, dot) : fileName;
        String extension = dot > 0 ? fileName.substring(dot) : "";
        int index = 1;
        do {
            candidate = targetDir.resolve(base + "-" + index + extension).normalize();
            index++;
        } while (!source.equals(candidate) && Files.exists(candidate));
        return candidate;
    }

    /**
     * Skips null entries and returns the first real path in absolute, normalized form, or null
     * when there is none.
     */
    private static Path firstDroppedPath(List<Path> paths) {
        if (paths == null) {
            return null;
        }
        for (Path path : paths) {
            if (path != null) {
                return path.toAbsolutePath().normalize();
            }
        }
        return null;
    }

    /**
     * The extension test is case-insensitive, so Song.NBS and notes.TXT are both accepted. A path
     * with no file name is rejected.
     */
    private static boolean isSupportedDroppedSong(Path path) {
        if (path == null || path.getFileName() == null) {
            return false;
        }
        String name = path.getFileName().toString().toLowerCase(Locale.ROOT);
        return name.endsWith(".nbs") || name.endsWith(".txt");
    }

    /**
     * Cycles an enum setting one step in either direction and ignores the large-step flag. Values
     * are indexed by ordinal, so the array must be the enum's full values() in declaration order.
     */
    private static final class LocalEnumSetting<T extends Enum<T>> extends SimpleGuiDefinition.SettingEntry {
        private final Supplier<T> getter;
        private final Consumer<T> setter;
        private final T[] values;
        private final Function<T, Component> formatter;

        private LocalEnumSetting(String tabId,
                                 String translationKey,
                                 Supplier<T> getter,
                                 Consumer<T> setter,
                                 T[] values,
                                 Function<T, Component> formatter) {
            super(tabId, translationKey);
            this.getter = getter;
            this.setter = setter;
            this.values = values;
            this.formatter = formatter;
        }

        @Override
        public Component valueText(TranslationResolver tr, SimpleGuiDefinition definition, boolean capturingKey) {
            return formatter.apply(getter.get());
        }

        @Override
        public void increment(boolean largeStep) {
            cycle(1);
        }

        @Override
        public void decrement(boolean largeStep) {
            cycle(-1);
        }

        private void cycle(int delta) {
            int current = getter.get().ordinal();
            // Adding the length keeps the index non-negative before the modulo. With two
            // constants, stepping back from ordinal 0 gives (0 - 1 + 2) % 2 = 1, which wraps to
            // the last value.
            int next = (current + delta + values.length) % values.length;
            setter.accept(values[next]);
        }
    }

    /**
     * The label text and the stepping of the concurrent tune-block limit are both left to the
     * controller. A large step moves by 5 instead of 1.
     */
    private static final class ConcurrentTuneBlocksSetting extends SimpleGuiDefinition.SettingEntry {
        private final NoteBotController controller;

        private ConcurrentTuneBlocksSetting(String tabId,
                                            String translationKey,
                                            NoteBotController controller) {
            super(tabId, translationKey);
            this.controller = controller;
        }

        @Override
        public Component valueText(TranslationResolver tr, SimpleGuiDefinition definition, boolean capturingKey) {
            return Component.literal(controller.concurrentTuneBlocksLabel());
        }

        @Override
        public void increment(boolean largeStep) {
            controller.cycleConcurrentTuneBlocksValue(largeStep ? 5 : 1);
        }

        @Override
        public void decrement(boolean largeStep) {
            controller.cycleConcurrentTuneBlocksValue(largeStep ? -5 : -1);
        }
    }

    /**
     * A read-only "none" row for the songs tab. Both step methods do nothing, and visibility is
     * the only logic.
     */
    private static final class FilterEmptySetting extends SimpleGuiDefinition.SettingEntry {
        private final List<Path> songs;
        private final UiState uiState;

        private FilterEmptySetting(String tabId,
                                   String translationKey,
                                   List<Path> songs,
                                   UiState uiState) {
            super(tabId, translationKey);
            this.songs = songs;
            this.uiState = uiState;
        }

        @Override
        public boolean isVisible() {
            // Visible only when a non-blank filter is set and no song in the list captured at
            // build time matches it, so it never shows next to a visible song row.
            return uiState.hasSongFilter() && songs.stream().noneMatch(uiState::matchesSong);
        }

        @Override
        public Component valueText(TranslationResolver tr, SimpleGuiDefinition definition, boolean capturingKey) {
            return tr.tr("value.notebot.none");
        }

        @Override
        public void increment(boolean largeStep) {
        }

        @Override
        public void decrement(boolean largeStep) {
        }
    }

    /**
     * One row per song file. Stepping it either way selects that song in the controller and copies
     * the path into the song field.
     */
    private static final class SongSelectSetting extends SimpleGuiDefinition.SettingEntry {
        private final NoteBotController controller;
        private final UiState uiState;
        private final Path songPath;

        private SongSelectSetting(String tabId,
                                  String translationKey,
                                  NoteBotController controller,
                                  UiState uiState,
                                  Path songPath) {
            super(tabId, translationKey);
            this.controller = controller;
            this.uiState = uiState;
            this.songPath = songPath;
        }

        @Override
        public boolean isVisible() {
            // Visibility follows the live filter text, so rows hide and show as the user types,
            // with no rebuild.
            return uiState.matchesSong(songPath);
        }

        @Override
        public Component valueText(TranslationResolver tr, SimpleGuiDefinition definition, boolean capturingKey) {
            Path selected = controller.selectedSongPath();
            // Uses Path.equals, so a selection that names the same file by a differently formed
            // path is shown as "select".
            if (selected != null && selected.equals(songPath)) {
                return tr.tr("value.notebot.selected");
            }
            return tr.tr("value.notebot.select");
        }

        @Override
        public void increment(boolean largeStep) {
            controller.setSelectedSongPath(songPath);
            uiState.syncSongInput(controller, songPath);
        }

        @Override
        public void decrement(boolean largeStep) {
            increment(largeStep);
        }
    }

    /**
     * A row that runs an action when stepped in either direction and shows a translated value key,
     * fixed or supplied.
     */
    private static final class ActionSettingEntry extends SimpleGuiDefinition.SettingEntry {
        private final Supplier<String> valueTranslationKeySupplier;
        private final Runnable action;

        private ActionSettingEntry(String tabId,
                                   String translationKey,
                                   String valueTranslationKey,
                                   Runnable action) {
            // A fixed key is wrapped in a constant supplier so both constructors share one lookup
            // path in valueText.
            this(tabId, translationKey, () -> valueTranslationKey, action);
        }

        private ActionSettingEntry(String tabId,
                                   String translationKey,
                                   Supplier<String> valueTranslationKeySupplier,
                                   Runnable action) {
            super(tabId, translationKey);
            this.valueTranslationKeySupplier = valueTranslationKeySupplier;
            this.action = action;
        }

        @Override
        public Component valueText(TranslationResolver tr, SimpleGuiDefinition definition, boolean capturingKey) {
            return tr.tr(valueTranslationKeySupplier.get());
        }

        @Override
        public void increment(boolean largeStep) {
            action.run();
        }

        @Override
        public void decrement(boolean largeStep) {
            action.run();
        }
    }

    /**
     * A plain copy of the settings the screen edits, taken by from and written back by restore.
     * The colours and numbers are primitives copied by value, and the selected song is kept as its
     * string.
     */
    private static final class Snapshot {
        private int tickDelay;
        private int concurrentTuneBlocks;
        private NotebotMode mode;
        private InstrumentDetectMode instrumentDetectMode;
        private boolean polyphonic;
        private boolean autoRotate;
        private boolean autoPlay;
        private boolean fairPlayMode;
        private int fairPlaySpeed;
        private int fairPlayMarkerTicks;
        private boolean fairPlayAssistPreventRetune;
        private boolean fairPlayAssistBlockWrongHits;
        private boolean fairPlayAssistAutoTap;
        private int fairPlayAssistAutoTapCps;
        private boolean fairPlayWaitForHit;
        private boolean roundOutOfRange;
        private boolean swingArm;
        private boolean renderBoxes;
        private MarkerStyle markerStyle;
        private boolean renderBoxesThroughBlocks;
        private float renderLineWidth;
        private boolean renderText;
        private boolean showHui;
        private boolean showScannedNoteblocks;
        private int guideFillColor;
        private int tunedFillColor;
        private int tunedLineColor;
        private int untunedFillColor;
        private int untunedLineColor;
        private int clickedFillColor;
        private int clickedLineColor;
        private int scannedFillColor;
        private int scannedLineColor;
        private int textColor;
        private int textBackgroundColor;
        private String selectedSongPath;

        static Snapshot from(NotebotSettings settings) {
            Snapshot snapshot = new Snapshot();
            snapshot.tickDelay = settings.tickDelay;
            snapshot.concurrentTuneBlocks = settings.concurrentTuneBlocks;
            snapshot.mode = settings.mode;
            snapshot.instrumentDetectMode = settings.instrumentDetectMode;
            snapshot.polyphonic = settings.polyphonic;
            snapshot.autoRotate = settings.autoRotate;
            snapshot.autoPlay = settings.autoPlay;
            snapshot.fairPlayMode = settings.fairPlayMode;
            snapshot.fairPlaySpeed = settings.fairPlaySpeed;
            snapshot.fairPlayMarkerTicks = settings.fairPlayMarkerTicks;
            snapshot.fairPlayAssistPreventRetune = settings.fairPlayAssistPreventRetune;
            snapshot.fairPlayAssistBlockWrongHits = settings.fairPlayAssistBlockWrongHits;
            snapshot.fairPlayAssistAutoTap = settings.fairPlayAssistAutoTap;
            snapshot.fairPlayAssistAutoTapCps = settings.fairPlayAssistAutoTapCps;
            snapshot.fairPlayWaitForHit = settings.fairPlayWaitForHit;
            snapshot.roundOutOfRange = settings.roundOutOfRange;
            snapshot.swingArm = settings.swingArm;
            snapshot.renderBoxes = settings.renderBoxes;
            snapshot.markerStyle = settings.markerStyle;
            snapshot.renderBoxesThroughBlocks = settings.renderBoxesThroughBlocks;
            snapshot.renderLineWidth = settings.renderLineWidth;
            snapshot.renderText = settings.renderText;
            snapshot.showHui = settings.showHui;
            snapshot.showScannedNoteblocks = settings.showScannedNoteblocks;
            snapshot.guideFillColor = settings.guideFillColor;
            snapshot.tunedFillColor = settings.tunedFillColor;
            snapshot.tunedLineColor = settings.tunedLineColor;
            snapshot.untunedFillColor = settings.untunedFillColor;
            snapshot.untunedLineColor = settings.untunedLineColor;
            snapshot.clickedFillColor = settings.clickedFillColor;
            snapshot.clickedLineColor = settings.clickedLineColor;
            snapshot.scannedFillColor = settings.scannedFillColor;
            snapshot.scannedLineColor = settings.scannedLineColor;
            snapshot.textColor = settings.textColor;
            snapshot.textBackgroundColor = settings.textBackgroundColor;
            snapshot.selectedSongPath = settings.selectedSongPath;
            return snapshot;
        }

        void restore(NotebotSettings settings) {
            settings.tickDelay = tickDelay;
            settings.concurrentTuneBlocks = concurrentTuneBlocks;
            settings.mode = mode;
            settings.instrumentDetectMode = instrumentDetectMode;
            settings.polyphonic = polyphonic;
            settings.autoRotate = autoRotate;
            settings.autoPlay = autoPlay;
            settings.fairPlayMode = fairPlayMode;
            settings.fairPlaySpeed = fairPlaySpeed;
            settings.fairPlayMarkerTicks = fairPlayMarkerTicks;
            settings.fairPlayAssistPreventRetune = fairPlayAssistPreventRetune;
            settings.fairPlayAssistBlockWrongHits = fairPlayAssistBlockWrongHits;
            settings.fairPlayAssistAutoTap = fairPlayAssistAutoTap;
            settings.fairPlayAssistAutoTapCps = fairPlayAssistAutoTapCps;
            settings.fairPlayWaitForHit = fairPlayWaitForHit;
            settings.roundOutOfRange = roundOutOfRange;
            settings.swingArm = swingArm;
            settings.renderBoxes = renderBoxes;
            // A null marker style in the snapshot is restored as BOX, the same fallback the
            // marker-style setter uses.
            settings.markerStyle = markerStyle == null ? MarkerStyle.BOX : markerStyle;
            settings.renderBoxesThroughBlocks = renderBoxesThroughBlocks;
            settings.renderLineWidth = renderLineWidth;
            settings.renderText = renderText;
            settings.showHui = showHui;
            settings.showScannedNoteblocks = showScannedNoteblocks;
            settings.guideFillColor = guideFillColor;
            settings.tunedFillColor = tunedFillColor;
            settings.tunedLineColor = tunedLineColor;
            settings.untunedFillColor = untunedFillColor;
            settings.untunedLineColor = untunedLineColor;
            settings.clickedFillColor = clickedFillColor;
            settings.clickedLineColor = clickedLineColor;
            settings.scannedFillColor = scannedFillColor;
            settings.scannedLineColor = scannedLineColor;
            settings.textColor = textColor;
            settings.textBackgroundColor = textBackgroundColor;
            settings.selectedSongPath = selectedSongPath;
        }
    }

    /**
     * Screen state that is not stored in NotebotSettings. It is shared by all lambdas of one
     * definition and copied into the next screen on refresh.
     */
    private static final class UiState {
        private String songInput = "";
        private String songFilter = "";
        // The settings as they were when the screen was first opened; a refresh keeps them for Cancel.
        private Snapshot snapshot;

        /**
         * The copy is shallow: the new state shares the same Snapshot object, which keeps the
         * first-open restore point across any number of refreshes.
         */
        private UiState copy() {
            UiState copy = new UiState();
            copy.songInput = songInput;
            copy.songFilter = songFilter;
            copy.snapshot = snapshot;
            return copy;
        }

        /**
         * Shows a song as a path relative to the songs folder when it lies inside it, using
         * forward slashes on every platform. For example, songs folder /g/songs and song
         * /g/songs/pop/a.nbs give "pop/a.nbs". Other paths are shown in full, and null clears the
         * field.
         */
        private void syncSongInput(NoteBotController controller, Path songPath) {
            if (songPath == null) {
                songInput = "";
                return;
            }

            Path songsDir = controller.songsDir();
            if (songsDir != null) {
                try {
                    // startsWith compares whole path elements and does not normalize either path,
                    // so a relative song path against an absolute folder does not match and falls
                    // through to the full string.
                    if (songPath.startsWith(songsDir)) {
                        songInput = songsDir.relativize(songPath).toString().replace('\\', '/');
                        return;
                    }
                } catch (IllegalArgumentException ignored) {
                }
            }
            songInput = songPath.toString();
        }

        private boolean hasSongFilter() {
            return !songFilter.isBlank();
        }

        /**
         * Case-insensitive substring match against the full path or the file name. A blank filter
         * matches every song. The filter is not trimmed, so " pop" with a leading space needs that
         * space in the path.
         */
        private boolean matchesSong(Path songPath) {
            if (songFilter.isBlank()) {
                return true;
            }
            String filter = songFilter.toLowerCase(Locale.ROOT);
            String fullPath = songPath.toString().toLowerCase(Locale.ROOT);
            String fileName = songPath.getFileName() == null
                    ? fullPath
                    : songPath.getFileName().toString().toLowerCase(Locale.ROOT);
            return fullPath.contains(filter) || fileName.contains(filter);
        }
    }
}
