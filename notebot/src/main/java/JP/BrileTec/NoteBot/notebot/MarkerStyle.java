/*
 * Enumerates the five marker render styles and maps loose text to them, returning null for
 * unrecognized input.
 */
package JP.BrileTec.NoteBot.notebot;

import java.util.Locale;

public enum MarkerStyle {
    BOX,
    SURFACE,
    BOX_AND_SURFACE,
    BUTTON_AND_SURFACE,
    BUTTON;

    public static MarkerStyle parse(String input) {
        if (input == null) {
            return null;
        }
        // Trims, lowercases, and turns '-' and '+' into '_', so "Outline-And+Fill" becomes
        // "outline_and_fill" and parses as BOX_AND_SURFACE.
        return switch (input.trim().toLowerCase(Locale.ROOT).replace('-', '_').replace('+', '_')) {
            case "box", "boxes", "outline" -> BOX;
            case "surface", "fill", "filled" -> SURFACE;
            case "both", "box_and_surface", "outline_and_fill" -> BOX_AND_SURFACE;
            case "button_and_surface", "button_surface", "btn_and_surface" -> BUTTON_AND_SURFACE;
            case "button", "btn" -> BUTTON;
            default -> null;
        };
    }
}
