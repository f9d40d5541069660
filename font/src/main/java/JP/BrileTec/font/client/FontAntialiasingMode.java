/*
 * Lists the anti-aliasing modes with their config ids, maps stored ids back to modes and cycles
 * through them. DLAA is offered only while DlaaSupport reports it available; otherwise FXAA, the
 * default, takes its place.
 */
package JP.BrileTec.font.client;

import java.util.ArrayList;
import java.util.List;

public enum FontAntialiasingMode {
    SSAA("ssaa"),
    MSAA("msaa"),
    FXAA("fxaa"),
    SMAA("smaa"),
    TAA("taa"),
    DLAA("dlaa");

    public static final FontAntialiasingMode DEFAULT = FXAA;

    public final String id;

    FontAntialiasingMode(String id) {
        this.id = id;
    }

    public String translationKey() {
        return "font.antialiasing." + id;
    }

    /**
     * Matches ignoring case; null or an unknown id gives FXAA.
     */
    public static FontAntialiasingMode fromId(String id) {
        if (id != null) {
            for (FontAntialiasingMode mode : values()) {
                if (mode.id.equalsIgnoreCase(id)) {
                    return mode;
                }
            }
        }
        return DEFAULT;
    }

    public static List<FontAntialiasingMode> selectableModes() {
        List<FontAntialiasingMode> result = new ArrayList<>();
        for (FontAntialiasingMode mode : values()) {
            if (mode != DLAA || DlaaSupport.isAvailable()) {
                result.add(mode);
            }
        }
        return result;
    }

    /**
     * Null becomes FXAA, and so does DLAA while it is unavailable.
     */
    public static FontAntialiasingMode effective(FontAntialiasingMode requested) {
        FontAntialiasingMode resolved = requested == null ? DEFAULT : requested;
        if (resolved == DLAA && !DlaaSupport.isAvailable()) {
            return DEFAULT;
        }
        return resolved;
    }

    public static String nextId(String current) {
        List<FontAntialiasingMode> modes = selectableModes();
        FontAntialiasingMode resolved = effective(fromId(current));
        // effective keeps the current mode in the list, so with DLAA hidden there are five modes
        // and "taa" at index 4 gives (4+1+5)%5 = 0, "ssaa"; with DLAA shown "taa" moves on to
        // "dlaa".
        int next = (modes.indexOf(resolved) + 1 + modes.size()) % modes.size();
        return modes.get(next).id;
    }
}
