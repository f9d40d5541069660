package JP.BrileTec.font.client;

import java.util.ArrayList;
import java.util.List;

/** Settings kept in config/font/font-config.json. */
public final class FontConfig {
    public int version = FontStorage.CONFIG_VERSION;
    public String activeProfileId;
    public String renderMode = FontRenderMode.DEFAULT.id;
    public String antialiasing = FontAntialiasingMode.DEFAULT.id;
    public boolean disableShadow;
    public List<FontProfile> profiles = new ArrayList<>();

    public FontProfile findById(String id) {
        if (id == null || profiles == null) {
            return null;
        }
        for (FontProfile profile : profiles) {
            if (profile != null && id.equals(profile.id)) {
                return profile;
            }
        }
        return null;
    }
}
