package JP.BrileTec.font.client;

import java.nio.file.Path;

/** One font file with its own size (in display pixels) and weight (0 normal, above 0 bold). */
public final class FontProfile {
    public String id;
    public String name;
    public String file;
    public double size;
    public int weight;

    public FontProfile(String id, String name, String file, double size, int weight) {
        this.id = id;
        this.name = name;
        this.file = file;
        this.size = size;
        this.weight = weight;
    }

    public boolean isValid() {
        Path path = filePath();
        return FontStorage.isSupportedFontFile(path) && FontStorage.isReadableFontFile(path);
    }

    public Path filePath() {
        if (file == null || file.isBlank()) {
            return null;
        }
        try {
            return Path.of(file);
        } catch (RuntimeException ignored) {
            return null;
        }
    }
}
