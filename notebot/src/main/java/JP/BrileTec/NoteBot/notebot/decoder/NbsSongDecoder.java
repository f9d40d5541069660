package JP.BrileTec.NoteBot.notebot.decoder;

import JP.BrileTec.NoteBot.notebot.song.Note;
import JP.BrileTec.NoteBot.notebot.song.Song;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;

// Note Block Studio songs (.nbs): the classic header and the versioned one (version byte after a zero length).
public final class NbsSongDecoder implements SongDecoder {
    // Note Block Studio's instrument ids 0..15.
    private static final NoteBlockInstrument[] INSTRUMENTS = {
            NoteBlockInstrument.HARP, NoteBlockInstrument.BASS, NoteBlockInstrument.BASEDRUM, NoteBlockInstrument.SNARE,
            NoteBlockInstrument.HAT, NoteBlockInstrument.GUITAR, NoteBlockInstrument.FLUTE, NoteBlockInstrument.BELL,
            NoteBlockInstrument.CHIME, NoteBlockInstrument.XYLOPHONE, NoteBlockInstrument.IRON_XYLOPHONE,
            NoteBlockInstrument.COW_BELL, NoteBlockInstrument.DIDGERIDOO, NoteBlockInstrument.BIT,
            NoteBlockInstrument.BANJO, NoteBlockInstrument.PLING
    };
    private static final int KEY_OF_LEVEL_0 = 33;

    @Override
    public Song parse(Path file) throws Exception {
        try {
            return parse(file, ByteBuffer.wrap(Files.readAllBytes(file)).order(ByteOrder.LITTLE_ENDIAN));
        } catch (BufferUnderflowException | NegativeArraySizeException | IllegalArgumentException truncated) {
            throw new IOException(file.getFileName() + " ends before its Note Block Studio data does");
        }
    }

    private static Song parse(Path file, ByteBuffer in) {
        int version = 0;
        int vanillaInstruments = 10;
        if (unsignedShort(in) == 0) {
            version = in.get() & 0xFF;
            vanillaInstruments = in.get() & 0xFF;
            if (version >= 3) {
                unsignedShort(in); // song length
            }
        }
        unsignedShort(in); // layer count
        String title = string(in);
        String author = string(in);
        String originalAuthor = string(in);
        string(in); // description
        int tempo = unsignedShort(in); // ticks per second * 100
        in.position(in.position() + 3 + 5 * 4); // auto-save, auto-save minutes, time signature, five statistics
        string(in); // imported file name
        if (version >= 4) {
            in.position(in.position() + 4); // loop, max loop count, loop start tick
        }
        if (tempo <= 0) {
            tempo = 1000;
        }

        Map<Integer, List<Note>> notes = new TreeMap<>();
        int tick = -1;
        for (int jump = unsignedShort(in); jump != 0; jump = unsignedShort(in)) {
            tick += jump;
            int songTick = (int) Math.round(tick * 2000.0D / tempo);
            while (unsignedShort(in) != 0) {
                int instrument = in.get() & 0xFF;
                int key = in.get() & 0xFF;
                if (version >= 4) {
                    in.position(in.position() + 4); // velocity, panning, pitch
                }
                NoteBlockInstrument mapped = instrument < Math.min(vanillaInstruments, INSTRUMENTS.length)
                        ? INSTRUMENTS[instrument] : null;
                notes.computeIfAbsent(songTick, ignored -> new ArrayList<>()).add(new Note(mapped, key - KEY_OF_LEVEL_0));
            }
        }

        if (title.isBlank()) {
            title = TextSongDecoder.baseName(file);
        }
        if (author.isBlank()) {
            author = originalAuthor.isBlank() ? "Unknown" : originalAuthor;
        }
        return new Song(title, author, notes);
    }

    private static int unsignedShort(ByteBuffer in) {
        return in.getShort() & 0xFFFF;
    }

    private static String string(ByteBuffer in) {
        byte[] bytes = new byte[in.getInt()];
        in.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8).trim();
    }
}
