/*
 * Contract for reading a song file into a Song; any failure surfaces as an exception.
 */
package JP.BrileTec.NoteBot.notebot.decoder;

import JP.BrileTec.NoteBot.notebot.song.Song;

import java.nio.file.Path;

public interface SongDecoder {
    Song parse(Path file) throws Exception;
}
