/*
 * Three play mode constants, NONE among them, with no logic.
 */
package JP.BrileTec.NoteBot.notebot;

public enum PlayingMode {
    NONE,
    PREVIEW,
    NOTEBLOCKS
}
