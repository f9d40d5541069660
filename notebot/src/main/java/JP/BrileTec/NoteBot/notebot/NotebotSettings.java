/*
 * Holds every note bot option as a mutable public field, plus a per-instrument override map. The
 * defaults here match those in NotebotSettingsStorage's stored form and, for colors,
 * resetRenderColorsToDefault. This class checks no ranges; NotebotSettingsStorage clamps them on
 * load.
 */
package JP.BrileTec.NoteBot.notebot;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;

public final class NotebotSettings {
    public int tickDelay = 1;
    public int concurrentTuneBlocks = 1;
    public NotebotMode mode = NotebotMode.EXACT_INSTRUMENTS;
    public InstrumentDetectMode instrumentDetectMode = InstrumentDetectMode.BLOCK_STATE;
    public boolean polyphonic = true;
    public boolean autoRotate = true;
    public boolean autoPlay = false;
    public boolean fairPlayMode = false;
    public int fairPlaySpeed = 100;
    public int fairPlayMarkerTicks = 10;
    public boolean fairPlayAssistPreventRetune = true;
    public boolean fairPlayAssistBlockWrongHits = true;
    public boolean fairPlayAssistAutoTap = false;
    public int fairPlayAssistAutoTapCps = 10;
    public boolean fairPlayWaitForHit = false;
    public boolean roundOutOfRange = false;
    public boolean swingArm = true;
    public int checkNoteblocksAgainDelay = 10;
    public boolean renderBoxes = true;
    public MarkerStyle markerStyle = MarkerStyle.BOX;
    public boolean renderText = true;
    public boolean showHui = true;
    public boolean showScannedNoteblocks = false;
    public boolean renderBoxesThroughBlocks = false;
    public float renderLineWidth = 1.0f;
    public int guideFillColor = 0xF266CCFF;
    public int tunedFillColor = 0xF200FF66;
    public int tunedLineColor = 0xFF00FF66;
    public int untunedFillColor = 0xF2FF3333;
    public int untunedLineColor = 0xFFFF3333;
    public int clickedFillColor = 0xF2FFAA33;
    public int clickedLineColor = 0xFFFFAA33;
    public int scannedFillColor = 0xF2FFFF00;
    public int scannedLineColor = 0xFFFFFF00;
    public int textColor = 0xFFFFFFFF;
    public int textBackgroundColor = 0x0D000000;
    public String selectedSongPath = "";

    /**
     * Maps a source instrument to the one used in its place; an EnumMap keeps entries in enum
     * declaration order.
     */
    private final Map<NoteBlockInstrument, NoteBlockInstrument> instrumentOverrides = new EnumMap<>(NoteBlockInstrument.class);

    /**
     * Returns the override for source, or source itself when it has none, e.g. HARP with no entry
     * maps to HARP.
     */
    public NoteBlockInstrument mapInstrument(NoteBlockInstrument source) {
        return instrumentOverrides.getOrDefault(source, source);
    }

    /**
     * A null target removes the override instead of storing null, so the map holds no null values.
     */
    public void setInstrumentOverride(NoteBlockInstrument source, NoteBlockInstrument targetOrNull) {
        if (targetOrNull == null) {
            instrumentOverrides.remove(source);
        } else {
            instrumentOverrides.put(source, targetOrNull);
        }
    }

    /**
     * Returns the EnumMap's key set view, not a copy, so later override changes show through it.
     */
    public Set<NoteBlockInstrument> mappedSources() {
        return instrumentOverrides.keySet();
    }

    public void clearInstrumentOverrides() {
        instrumentOverrides.clear();
    }

    /**
     * Gives "none" when empty, otherwise "source->target" pairs joined by ", ", e.g. "harp->bass".
     */
    public String mappingsSummary() {
        if (instrumentOverrides.isEmpty()) {
            return "none";
        }
        return instrumentOverrides.entrySet().stream()
                .map(e -> prettyName(e.getKey()) + "->" + prettyName(e.getValue()))
                .collect(Collectors.joining(", "));
    }

    /**
     * Inverse of prettyName: trims, uppercases and turns '-' into '_', then matches enum names
     * exactly, so " harp " gives HARP and unknown text gives null.
     */
    public static NoteBlockInstrument parseInstrument(String input) {
        if (input == null) {
            return null;
        }
        String normalized = input.trim().toUpperCase(Locale.ROOT).replace('-', '_');
        for (NoteBlockInstrument instrument : NoteBlockInstrument.values()) {
            if (instrument.name().equals(normalized)) {
                return instrument;
            }
        }
        return null;
    }

    public static String prettyName(NoteBlockInstrument instrument) {
        return instrument.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Restores the same color values the field initializers use; other settings are untouched.
     */
    public void resetRenderColorsToDefault() {
        guideFillColor = 0xF266CCFF;
        tunedFillColor = 0xF200FF66;
        tunedLineColor = 0xFF00FF66;
        untunedFillColor = 0xF2FF3333;
        untunedLineColor = 0xFFFF3333;
        clickedFillColor = 0xF2FFAA33;
        clickedLineColor = 0xFFFFAA33;
        scannedFillColor = 0xF2FFFF00;
        scannedLineColor = 0xFFFFFF00;
        textColor = 0xFFFFFFFF;
        textBackgroundColor = 0x0D000000;
    }
}
