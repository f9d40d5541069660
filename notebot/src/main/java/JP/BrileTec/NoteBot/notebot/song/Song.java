package JP.BrileTec.NoteBot.notebot.song;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class Song {
    private final String title;
    private final String author;
    private final Map<Integer, Collection<Note>> notesByTick = new TreeMap<>();
    private final Set<Note> requirements = new LinkedHashSet<>();
    private final int lastTick;

    public Song(String title, String author, Map<Integer, ? extends Collection<Note>> notesByTick) {
        this.title = title;
        this.author = author;
        int last = 0;
        for (Map.Entry<Integer, ? extends Collection<Note>> entry : notesByTick.entrySet()) {
            if (entry.getValue().isEmpty()) {
                continue;
            }
            // The same note twice in one tick sounds once: one hit of its block.
            Collection<Note> notes = Collections.unmodifiableSet(new LinkedHashSet<>(entry.getValue()));
            this.notesByTick.put(entry.getKey(), notes);
            requirements.addAll(notes);
            last = Math.max(last, entry.getKey());
        }
        this.lastTick = last;
    }

    public String title() {
        return title;
    }

    public String author() {
        return author;
    }

    public int lastTick() {
        return lastTick;
    }

    public Set<Note> requirements() {
        return Collections.unmodifiableSet(requirements);
    }

    public Collection<Note> notesAt(int tick) {
        return notesByTick.getOrDefault(tick, List.of());
    }

    public Map<Integer, Collection<Note>> notesByTick() {
        return Collections.unmodifiableMap(notesByTick);
    }
}
