package JP.BrileTec.NoteBot.notebot.decoder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import JP.BrileTec.NoteBot.notebot.NotebotMode;
import JP.BrileTec.NoteBot.notebot.NotebotSettings;
import JP.BrileTec.NoteBot.notebot.song.Note;
import JP.BrileTec.NoteBot.notebot.song.Song;

import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SongDecodersTest {
    @TempDir
    Path dir;

    /** Writes an .nbs file: version 0 is the classic header, notes are {jumpTicks, instrument, key} per tick. */
    static Path nbs(Path file, int version, String name, int tempo, int[]... notes) throws IOException {
        ByteBuffer out = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
        out.putShort((short) (version == 0 ? 99 : 0));
        if (version > 0) {
            out.put((byte) version).put((byte) 16).putShort((short) 99);
        }
        out.putShort((short) 1);
        for (String text : new String[] {name, "", "Original", "description"}) {
            out.putInt(text.length()).put(text.getBytes(StandardCharsets.UTF_8));
        }
        out.putShort((short) tempo).put(new byte[3 + 20]).putInt(0);
        if (version >= 4) {
            out.put(new byte[4]);
        }
        for (int[] note : notes) {
            out.putShort((short) note[0]).putShort((short) 1).put((byte) note[1]).put((byte) note[2]);
            if (version >= 4) {
                out.put(new byte[4]);
            }
            out.putShort((short) 0);
        }
        out.putShort((short) 0);
        return Files.write(file, java.util.Arrays.copyOf(out.array(), out.position()));
    }

    @Test
    void nbsHeadersTempoKeysAndInstruments() throws Exception {
        NotebotSettings settings = new NotebotSettings();
        List<String> warnings = new ArrayList<>();
        // Version 5 at 10 ticks per second: song ticks 0, 1, 3 become game ticks 0, 2, 6.
        Song song = SongDecoders.parse(nbs(dir.resolve("new.nbs"), 5, "Tune", 1000,
                new int[] {1, 0, 33}, new int[] {1, 7, 45}, new int[] {2, 4, 57}, new int[] {1, 16, 40}), settings, warnings::add);
        assertEquals("Tune", song.title());
        assertEquals("Original", song.author());
        assertEquals(List.of(new Note(NoteBlockInstrument.HARP, 0)), List.copyOf(song.notesAt(0)));
        assertEquals(List.of(new Note(NoteBlockInstrument.BELL, 12)), List.copyOf(song.notesAt(2)));
        assertEquals(List.of(new Note(NoteBlockInstrument.HAT, 24)), List.copyOf(song.notesAt(6)));
        assertEquals(6, song.lastTick());
        assertEquals(List.of("1 notes with custom instruments dropped from new.nbs"), warnings);

        // The classic header (10 instruments) at 5 ticks per second, no title: the file's name.
        Song classic = SongDecoders.parse(nbs(dir.resolve("Old Song.nbs"), 0, "", 500,
                new int[] {1, 1, 40}, new int[] {1, 9, 41}, new int[] {1, 10, 42}), settings, warnings::add);
        assertEquals("Old Song", classic.title());
        assertEquals(Set.of(new Note(NoteBlockInstrument.BASS, 7), new Note(NoteBlockInstrument.XYLOPHONE, 8)), classic.requirements());
        assertEquals(4, classic.lastTick());

        Files.write(dir.resolve("cut.nbs"), new byte[] {0, 0, 5});
        assertThrows(IOException.class, () -> SongDecoders.parse(dir.resolve("cut.nbs"), settings, warnings::add));
        // Cut inside the header bytes that are skipped (after the tempo).
        Files.write(dir.resolve("skipped.nbs"), java.util.Arrays.copyOf(Files.readAllBytes(dir.resolve("Old Song.nbs")), 45));
        assertEquals("skipped.nbs ends before its Note Block Studio data does", assertThrows(IOException.class,
                () -> SongDecoders.parse(dir.resolve("skipped.nbs"), settings, warnings::add)).getMessage());
    }

    @Test
    void textLinesHeadersAndErrors() throws Exception {
        Path file = Files.writeString(dir.resolve("song.txt"),
                "// Name: Ode\n// Author: Someone\n// a comment\n\n0:5\n4:12:6\n4:12:6\n");
        Song song = SongDecoders.parse(file, new NotebotSettings(), warning -> { });
        assertEquals("Ode", song.title());
        assertEquals("Someone", song.author());
        assertEquals(List.of(new Note(NoteBlockInstrument.HARP, 5)), List.copyOf(song.notesAt(0)));
        assertEquals(List.of(new Note(NoteBlockInstrument.BELL, 12)), List.copyOf(song.notesAt(4)));
        assertTrue(song.notesAt(2).isEmpty());

        Path bad = Files.writeString(dir.resolve("bad.txt"), "0:1\n3-4\n");
        Exception error = assertThrows(IOException.class, () -> SongDecoders.parse(bad, new NotebotSettings(), w -> { }));
        assertEquals("bad.txt line 2: expected tick:note[:instrument], found \"3-4\"", error.getMessage());
        Files.writeString(bad, "0:1:23\n");
        assertThrows(IOException.class, () -> SongDecoders.parse(bad, new NotebotSettings(), w -> { }));
    }

    @Test
    void settingsRangeMappingsModeAndExtensions() throws Exception {
        Path file = Files.writeString(dir.resolve("range.TXT"), "0:-1:0\n1:30:0\n2:3:0\n2:3:6\n");
        NotebotSettings settings = new NotebotSettings();
        settings.setInstrumentOverride(NoteBlockInstrument.HARP, NoteBlockInstrument.BELL);
        List<String> warnings = new ArrayList<>();

        Song dropped = SongDecoders.parse(file, settings, warnings::add);
        assertEquals(Set.of(new Note(NoteBlockInstrument.BELL, 3)), dropped.requirements());
        assertEquals(List.of("2 notes outside 0..24 dropped from range.TXT"), warnings);

        settings.roundOutOfRange = true;
        Song rounded = SongDecoders.parse(file, settings, warnings::add);
        assertEquals(List.of(new Note(NoteBlockInstrument.BELL, 11)), List.copyOf(rounded.notesAt(0)));
        assertEquals(List.of(new Note(NoteBlockInstrument.BELL, 18)), List.copyOf(rounded.notesAt(1)));

        settings.mode = NotebotMode.ANY_INSTRUMENT;
        Song any = SongDecoders.parse(file, settings, warnings::add);
        assertEquals(List.of(new Note(null, 3)), List.copyOf(any.notesAt(2)));

        assertTrue(SongDecoders.hasDecoder(Path.of("a.NBS")));
        assertFalse(SongDecoders.hasDecoder(Path.of("a.mid")));
        assertFalse(SongDecoders.hasDecoder(Path.of("nbs")));
    }
}
