package JP.BrileTec.NoteBot.notebot.decoder;

import JP.BrileTec.NoteBot.notebot.song.Note;
import JP.BrileTec.NoteBot.notebot.song.Song;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;

// Text songs (.txt): one "tick:note[:instrument]" line per note, with game ticks (20 per second), note levels 0..24
// and instruments as NoteBlockInstrument ordinals (harp when left out); "// Name:" and "// Author:" header lines.
public final class TextSongDecoder implements SongDecoder {
    @Override
    public Song parse(Path file) throws Exception {
        String title = baseName(file);
        String author = "Unknown";
        Map<Integer, List<Note>> notes = new TreeMap<>();
        NoteBlockInstrument[] instruments = NoteBlockInstrument.values();
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        for (int index = 0; index < lines.size(); index++) {
            String line = lines.get(index).trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("//")) {
                String comment = line.substring(2).trim();
                String lowered = comment.toLowerCase(Locale.ROOT);
                if (lowered.startsWith("name:")) {
                    title = comment.substring(5).trim();
                } else if (lowered.startsWith("author:")) {
                    author = comment.substring(7).trim();
                }
                continue;
            }
            String[] parts = line.split(":");
            try {
                if (parts.length < 2 || parts.length > 3) {
                    throw new NumberFormatException();
                }
                int tick = Integer.parseInt(parts[0].trim());
                int level = Integer.parseInt(parts[1].trim());
                NoteBlockInstrument instrument = parts.length == 3
                        ? instruments[Integer.parseInt(parts[2].trim())] : NoteBlockInstrument.HARP;
                if (tick < 0) {
                    throw new NumberFormatException();
                }
                notes.computeIfAbsent(tick, ignored -> new ArrayList<>()).add(new Note(instrument, level));
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException malformed) {
                throw new IOException(file.getFileName() + " line " + (index + 1)
                        + ": expected tick:note[:instrument], found \"" + line + "\"");
            }
        }
        return new Song(title, author, notes);
    }

    static String baseName(Path file) {
        String name = file.getFileName().toString();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
