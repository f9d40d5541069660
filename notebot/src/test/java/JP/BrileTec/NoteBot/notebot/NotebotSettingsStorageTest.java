package JP.BrileTec.NoteBot.notebot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NotebotSettingsStorageTest {
    @TempDir
    Path dir;

    @Test
    void loadClampsValuesAndKeepsOnlyKnownMappings() throws Exception {
        Path file = Files.writeString(dir.resolve("settings.json"), """
                {"tickDelay": 50, "concurrentTuneBlocks": 30, "fairPlaySpeed": 5, "renderLineWidth": "NaN",
                 "instrumentDetectMode": "BELOW_BLOCK", "markerStyle": null, "fairPlayAssistAutoTapCps": 0,
                 "instrumentMappings": {"harp": "bell", "flute": "kazoo"}}""");
        NotebotSettings settings = new NotebotSettings();
        NotebotSettingsStorage.load(file, settings);
        assertEquals(20, settings.tickDelay);
        assertEquals(0, settings.concurrentTuneBlocks);
        assertEquals(25, settings.fairPlaySpeed);
        assertEquals(1.0f, settings.renderLineWidth);
        assertEquals(1, settings.fairPlayAssistAutoTapCps);
        assertEquals(InstrumentDetectMode.BELOW_BLOCK, settings.instrumentDetectMode);
        assertEquals(MarkerStyle.BOX, settings.markerStyle);
        assertEquals("harp->bell", settings.mappingsSummary());

        settings.setInstrumentOverride(NoteBlockInstrument.COW_BELL, NoteBlockInstrument.BIT);
        NotebotSettingsStorage.save(dir.resolve("new/settings.json"), settings);
        String saved = Files.readString(dir.resolve("new/settings.json"));
        assertTrue(saved.contains("\"cow_bell\": \"bit\""), saved);
        NotebotSettings reloaded = new NotebotSettings();
        NotebotSettingsStorage.load(dir.resolve("new/settings.json"), reloaded);
        assertEquals(NotebotSettingsStorage.serialize(settings), NotebotSettingsStorage.serialize(reloaded));
    }
}
