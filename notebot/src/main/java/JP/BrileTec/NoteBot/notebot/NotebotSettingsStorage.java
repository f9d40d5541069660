/*
 * Reads and writes NotebotSettings as pretty-printed UTF-8 JSON through Gson. Every path goes
 * through the private StoredSettings mirror. fromSettings copies fields out for save and
 * serialize, and apply copies them back after load, clamping numeric ranges and falling back on
 * nulls. Load and save log failures rather than throw, so a missing, empty or malformed file
 * leaves the live settings as they were.
 */
package JP.BrileTec.NoteBot.notebot;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NotebotSettingsStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger("NoteBot/Settings");
    private static final Gson GSON = new GsonBuilder()
        .setPrettyPrinting()
        .disableHtmlEscaping()
        .create();

    private NotebotSettingsStorage() {
    }

    /**
     * Returns the JSON text without touching disk, in the same shape that save writes.
     */
    public static String serialize(NotebotSettings settings) {
        return GSON.toJson(fromSettings(settings));
    }

    public static void load(Path file, NotebotSettings settings) {
        // A missing or non-regular file is not an error; the settings keep their current values.
        if (file == null || settings == null || !Files.isRegularFile(file)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            // Gson yields null for an empty document, which is skipped. Gson builds StoredSettings
            // through its no-argument constructor, so keys absent from the file take the
            // StoredSettings defaults, not the current settings.
            StoredSettings stored = GSON.fromJson(reader, StoredSettings.class);
            if (stored != null) {
                apply(stored, settings);
            }
        } catch (Exception exception) {
            LOGGER.error("Failed to load settings from {}", file, exception);
        }
    }

    public static void save(Path file, NotebotSettings settings) {
        if (file == null || settings == null) {
            return;
        }
        try {
            // A bare file name has no parent, so directory creation is skipped.
            Path parent = file.getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(fromSettings(settings), writer);
            }
        } catch (Exception exception) {
            LOGGER.error("Failed to save settings to {}", file, exception);
        }
    }

    /**
     * Copies every field one to one. A null selectedSongPath is written as "", and instrument
     * names are stored lowercase, e.g. HARP->BASS becomes "harp": "bass".
     */
    private static StoredSettings fromSettings(NotebotSettings settings) {
        StoredSettings out = new StoredSettings();
        out.tickDelay = settings.tickDelay;
        out.concurrentTuneBlocks = settings.concurrentTuneBlocks;
        out.mode = settings.mode;
        out.instrumentDetectMode = settings.instrumentDetectMode;
        out.polyphonic = settings.polyphonic;
        out.autoRotate = settings.autoRotate;
        out.autoPlay = settings.autoPlay;
        out.fairPlayMode = settings.fairPlayMode;
        out.fairPlaySpeed = settings.fairPlaySpeed;
        out.fairPlayMarkerTicks = settings.fairPlayMarkerTicks;
        out.fairPlayAssistPreventRetune = settings.fairPlayAssistPreventRetune;
        out.fairPlayAssistBlockWrongHits = settings.fairPlayAssistBlockWrongHits;
        out.fairPlayAssistAutoTap = settings.fairPlayAssistAutoTap;
        out.fairPlayAssistAutoTapCps = settings.fairPlayAssistAutoTapCps;
        out.fairPlayWaitForHit = settings.fairPlayWaitForHit;
        out.roundOutOfRange = settings.roundOutOfRange;
        out.swingArm = settings.swingArm;
        out.checkNoteblocksAgainDelay = settings.checkNoteblocksAgainDelay;
        out.renderBoxes = settings.renderBoxes;
        out.markerStyle = settings.markerStyle;
        out.renderText = settings.renderText;
        out.showHui = settings.showHui;
        out.showScannedNoteblocks = settings.showScannedNoteblocks;
        out.renderBoxesThroughBlocks = settings.renderBoxesThroughBlocks;
        out.renderLineWidth = settings.renderLineWidth;
        out.guideFillColor = settings.guideFillColor;
        out.tunedFillColor = settings.tunedFillColor;
        out.tunedLineColor = settings.tunedLineColor;
        out.untunedFillColor = settings.untunedFillColor;
        out.untunedLineColor = settings.untunedLineColor;
        out.clickedFillColor = settings.clickedFillColor;
        out.clickedLineColor = settings.clickedLineColor;
        out.scannedFillColor = settings.scannedFillColor;
        out.scannedLineColor = settings.scannedLineColor;
        out.textColor = settings.textColor;
        out.textBackgroundColor = settings.textBackgroundColor;
        out.selectedSongPath = settings.selectedSongPath == null ? "" : settings.selectedSongPath;
        for (NoteBlockInstrument source : settings.mappedSources()) {
            NoteBlockInstrument target = settings.mapInstrument(source);
            if (target != null) {
                out.instrumentMappings.put(source.name().toLowerCase(Locale.ROOT), target.name().toLowerCase(Locale.ROOT));
            }
        }
        return out;
    }

    /**
     * Numeric fields are clamped into fixed ranges, e.g. tickDelay 0 becomes 1 and 50 becomes 20;
     * booleans and colors are copied unchecked.
     */
    private static void apply(StoredSettings stored, NotebotSettings settings) {
        settings.tickDelay = Math.clamp(stored.tickDelay, 1, 20);
        // Unlike the clamps, an out-of-range concurrentTuneBlocks is replaced by 0, so 25 and -3
        // both load as 0, while 1 through 20 pass through.
        if (stored.concurrentTuneBlocks <= 0 || stored.concurrentTuneBlocks > 20) {
            settings.concurrentTuneBlocks = 0;
        } else {
            settings.concurrentTuneBlocks = stored.concurrentTuneBlocks;
        }
        // A null mode or detect mode, as Gson gives for an unknown enum name in the file, keeps
        // the current setting rather than the default.
        if (stored.mode != null) {
            settings.mode = stored.mode;
        }
        if (stored.instrumentDetectMode != null) {
            settings.instrumentDetectMode = stored.instrumentDetectMode;
        }
        settings.polyphonic = stored.polyphonic;
        settings.autoRotate = stored.autoRotate;
        settings.autoPlay = stored.autoPlay;
        settings.fairPlayMode = stored.fairPlayMode;
        // fairPlaySpeed is kept within 25 to 100, so 10 loads as 25.
        settings.fairPlaySpeed = Math.clamp(stored.fairPlaySpeed, 25, 100);
        settings.fairPlayMarkerTicks = Math.clamp(stored.fairPlayMarkerTicks, 0, 100);
        settings.fairPlayAssistPreventRetune = stored.fairPlayAssistPreventRetune;
        settings.fairPlayAssistBlockWrongHits = stored.fairPlayAssistBlockWrongHits;
        settings.fairPlayAssistAutoTap = stored.fairPlayAssistAutoTap;
        settings.fairPlayAssistAutoTapCps = Math.clamp(stored.fairPlayAssistAutoTapCps, 1, 20);
        settings.fairPlayWaitForHit = stored.fairPlayWaitForHit;
        settings.roundOutOfRange = stored.roundOutOfRange;
        settings.swingArm = stored.swingArm;
        // This has only a lower bound: 0 or negatives become 1, and large values pass through.
        settings.checkNoteblocksAgainDelay = Math.max(1, stored.checkNoteblocksAgainDelay);
        settings.renderBoxes = stored.renderBoxes;
        // Unlike mode, a null marker style falls back to BOX instead of keeping the current style.
        settings.markerStyle = stored.markerStyle == null ? MarkerStyle.BOX : stored.markerStyle;
        settings.renderText = stored.renderText;
        settings.showHui = stored.showHui;
        settings.showScannedNoteblocks = stored.showScannedNoteblocks;
        settings.renderBoxesThroughBlocks = stored.renderBoxesThroughBlocks;
        settings.renderLineWidth = clampLineWidth(stored.renderLineWidth);
        settings.guideFillColor = stored.guideFillColor;
        settings.tunedFillColor = stored.tunedFillColor;
        settings.tunedLineColor = stored.tunedLineColor;
        settings.untunedFillColor = stored.untunedFillColor;
        settings.untunedLineColor = stored.untunedLineColor;
        settings.clickedFillColor = stored.clickedFillColor;
        settings.clickedLineColor = stored.clickedLineColor;
        settings.scannedFillColor = stored.scannedFillColor;
        settings.scannedLineColor = stored.scannedLineColor;
        settings.textColor = stored.textColor;
        settings.textBackgroundColor = stored.textBackgroundColor;
        settings.selectedSongPath = stored.selectedSongPath == null ? "" : stored.selectedSongPath;

        // Overrides are cleared first, so the file's mappings replace the old set entirely; a null
        // map leaves none.
        settings.clearInstrumentOverrides();
        if (stored.instrumentMappings == null) {
            return;
        }
        for (Map.Entry<String, String> entry : stored.instrumentMappings.entrySet()) {
            NoteBlockInstrument from = NotebotSettings.parseInstrument(entry.getKey());
            NoteBlockInstrument to = NotebotSettings.parseInstrument(entry.getValue());
            // Entries whose key or value names no instrument are dropped one at a time, without
            // failing the load.
            if (from != null && to != null) {
                settings.setInstrumentOverride(from, to);
            }
        }
    }

    /**
     * Non-finite values such as NaN become 1.0; finite values are bounded to 0.5–5.0, e.g. 7 gives
     * 5.0 and 0.1 gives 0.5.
     */
    private static float clampLineWidth(float value) {
        if (!Float.isFinite(value)) {
            return 1.0f;
        }
        return Math.max(0.5f, Math.min(5.0f, value));
    }

    /**
     * Plain JSON shape of the settings. Its field names are the JSON keys, and its initializers
     * are the defaults for any key the file omits.
     */
    private static final class StoredSettings {
        int tickDelay = 1;
        int concurrentTuneBlocks = 1;
        NotebotMode mode = NotebotMode.EXACT_INSTRUMENTS;
        InstrumentDetectMode instrumentDetectMode = InstrumentDetectMode.BLOCK_STATE;
        boolean polyphonic = true;
        boolean autoRotate = true;
        boolean autoPlay = false;
        boolean fairPlayMode = false;
        int fairPlaySpeed = 100;
        int fairPlayMarkerTicks = 10;
        boolean fairPlayAssistPreventRetune = true;
        boolean fairPlayAssistBlockWrongHits = true;
        boolean fairPlayAssistAutoTap = false;
        int fairPlayAssistAutoTapCps = 10;
        boolean fairPlayWaitForHit = false;
        boolean roundOutOfRange = false;
        boolean swingArm = true;
        int checkNoteblocksAgainDelay = 10;
        boolean renderBoxes = true;
        MarkerStyle markerStyle = MarkerStyle.BOX;
        boolean renderText = true;
        boolean showHui = true;
        boolean showScannedNoteblocks = false;
        boolean renderBoxesThroughBlocks = false;
        float renderLineWidth = 1.0f;
        int guideFillColor = 0xF266CCFF;
        int tunedFillColor = 0xF200FF66;
        int tunedLineColor = 0xFF00FF66;
        int untunedFillColor = 0xF2FF3333;
        int untunedLineColor = 0xFFFF3333;
        int clickedFillColor = 0xF2FFAA33;
        int clickedLineColor = 0xFFFFAA33;
        int scannedFillColor = 0xF2FFFF00;
        int scannedLineColor = 0xFFFFFF00;
        int textColor = 0xFFFFFFFF;
        int textBackgroundColor = 0x0D000000;
        String selectedSongPath = "";
        /**
         * Keyed by lowercase instrument name; LinkedHashMap keeps insertion order, so saved pairs
         * appear in the order fromSettings added them.
         */
        Map<String, String> instrumentMappings = new LinkedHashMap<>();
    }
}
