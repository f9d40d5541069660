package JP.BrileTec.NoteBot.notebot.decoder;

import JP.BrileTec.NoteBot.notebot.NotebotMode;
import JP.BrileTec.NoteBot.notebot.NotebotSettings;
import JP.BrileTec.NoteBot.notebot.song.Note;
import JP.BrileTec.NoteBot.notebot.song.Song;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;

public final class SongDecoders {
    private static final Map<String, SongDecoder> DECODERS = Map.of(
            "nbs", new NbsSongDecoder(),
            "txt", new TextSongDecoder()
    );

    private SongDecoders() {
    }

    public static boolean hasDecoder(Path file) {
        return decoderFor(file) != null;
    }

    // Decodes the file, then fits it to the settings: note range, instrument mappings and mode.
    public static Song parse(Path file, NotebotSettings settings, Consumer<String> warnings) throws Exception {
        SongDecoder decoder = decoderFor(file);
        if (decoder == null) {
            throw new IOException("No decoder for " + file.getFileName());
        }
        Song decoded = decoder.parse(file);

        Map<Integer, List<Note>> adjusted = new TreeMap<>();
        int rounded = 0;
        int dropped = 0;
        int noInstrument = 0;
        for (Map.Entry<Integer, Collection<Note>> entry : decoded.notesByTick().entrySet()) {
            for (Note note : entry.getValue()) {
                int level = note.noteLevel();
                if (level < 0 || level > 24) {
                    if (!settings.roundOutOfRange) {
                        dropped++;
                        continue;
                    }
                    // Move the note by whole octaves into the note block's two octaves.
                    while (level < 0) {
                        level += 12;
                    }
                    while (level > 24) {
                        level -= 12;
                    }
                    rounded++;
                }
                NoteBlockInstrument instrument = null;
                if (settings.mode == NotebotMode.EXACT_INSTRUMENTS) {
                    if (note.instrument() == null) {
                        noInstrument++;
                        continue;
                    }
                    instrument = settings.mapInstrument(note.instrument());
                }
                adjusted.computeIfAbsent(entry.getKey(), ignored -> new ArrayList<>()).add(new Note(instrument, level));
            }
        }
        if (dropped > 0) {
            warnings.accept(dropped + " notes outside 0..24 dropped from " + file.getFileName());
        }
        if (rounded > 0) {
            warnings.accept(rounded + " notes outside 0..24 moved by octaves into range in " + file.getFileName());
        }
        if (noInstrument > 0) {
            warnings.accept(noInstrument + " notes with custom instruments dropped from " + file.getFileName());
        }
        return new Song(decoded.title(), decoded.author(), adjusted);
    }

    private static SongDecoder decoderFor(Path file) {
        Path name = file == null ? null : file.getFileName();
        if (name == null) {
            return null;
        }
        String fileName = name.toString();
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? null : DECODERS.get(fileName.substring(dot + 1).toLowerCase(Locale.ROOT));
    }
}
