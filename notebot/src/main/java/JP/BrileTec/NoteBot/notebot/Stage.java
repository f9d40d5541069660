/*
 * Six stage constants with no fields or logic, NONE first.
 */
package JP.BrileTec.NoteBot.notebot;

public enum Stage {
    NONE,
    LOADING_SONG,
    SETUP,
    TUNE,
    WAITING_TO_CHECK_NOTEBLOCKS,
    PLAYING
}
