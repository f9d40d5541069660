/*
 * Two instrument modes, parsed from case-insensitive text; unknown or null input gives null.
 */
package JP.BrileTec.NoteBot.notebot;

public enum NotebotMode {
    ANY_INSTRUMENT,
    EXACT_INSTRUMENTS;

    public static NotebotMode parse(String input) {
        if (input == null) {
            return null;
        }
        // Hyphens are kept, so "any-instrument" matches nothing.
        return switch (input.trim().toLowerCase()) {
            case "any", "anyinstrument", "anyinstruments" -> ANY_INSTRUMENT;
            case "exact", "exactinstrument", "exactinstruments" -> EXACT_INSTRUMENTS;
            default -> null;
        };
    }
}
