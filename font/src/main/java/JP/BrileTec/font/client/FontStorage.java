/*
 * Finds the config and user font directories under whichever mod loader is present, saves and
 * loads a JSON font configuration, lists .ttf/.otf files and caches whether each one parses as a
 * font. Directory lookups try Fabric, then NeoForge, then Forge by reflection, so none of them is
 * needed at compile time, and fall back to the client's game directory or the working directory.
 * loadConfig passes what it reads through sanitizeConfig, and saveConfig writes it back
 * pretty-printed. The readability cache is one static concurrent map shared by all callers, keyed
 * by normalized absolute path and bounded by trimFontCheckCache. I/O failures are swallowed and
 * become defaults, false or empty results.
 */
package JP.BrileTec.font.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.awt.Desktop;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;

public final class FontStorage {
    /**
     * sanitizeConfig raises any older stored version to this value and leaves a higher one
     * unchanged.
     */
    public static final int CONFIG_VERSION = 6;
    /**
     * Ratio between user-facing and runtime sizes: user 25.0 becomes runtime 2.0, and runtime 2.0
     * becomes user 25.0.
     */
    public static final double DISPLAY_SIZE_SCALE = 12.5d;
    public static final double DEFAULT_SIZE = 25.0d;
    public static final int DEFAULT_WEIGHT = 0;
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String CONFIG_FILE = "font-config.json";
    /**
     * A cached check older than 300,000 ms (five minutes) is redone even if the file's
     * modification time is unchanged.
     */
    private static final long FONT_CHECK_TTL_MILLIS = 300_000L;
    private static final int MAX_FONT_CHECKS = 2048;
    /**
     * Values are immutable FontCheck records, so concurrent readers never see a half-written
     * entry.
     */
    private static final ConcurrentHashMap<String, FontCheck> FONT_CHECKS = new ConcurrentHashMap<>();

    private FontStorage() {
    }

    public static Path getConfigDir() {
        return configDir().resolve("font");
    }

    /**
     * Does not create the directory; use ensureUserFontsDir when it must exist.
     */
    public static Path getUserFontsDir() {
        return chooseUserFontsDir();
    }

    /**
     * A missing file, unreadable file or parse error all yield a fresh default config; Gson
     * returns null for an empty file, which is also handled.
     */
    public static FontConfig loadConfig() {
        Path configPath = getConfigDir().resolve(CONFIG_FILE);
        if (Files.exists(configPath)) {
            try (Reader reader = Files.newBufferedReader(configPath, StandardCharsets.UTF_8)) {
                FontConfig config = GSON.fromJson(reader, FontConfig.class);
                if (config == null) {
                    return new FontConfig();
                }
                // Profiles are made non-null here so sanitizeConfig can iterate without a check.
                if (config.profiles == null) {
                    config.profiles = new ArrayList<>();
                }
                sanitizeConfig(config);
                return config;
            } catch (Exception ignored) {
                return new FontConfig();
            }
        }
        return new FontConfig();
    }

    /**
     * Returns silently if the directory cannot be created, and write errors are ignored, so
     * callers get no failure signal.
     */
    public static void saveConfig(FontConfig config) {
        Path configDir = getConfigDir();
        try {
            Files.createDirectories(configDir);
        } catch (IOException ignored) {
            return;
        }
        Path configPath = configDir.resolve(CONFIG_FILE);
        try (Writer writer = Files.newBufferedWriter(configPath, StandardCharsets.UTF_8)) {
            GSON.toJson(config, writer);
        } catch (IOException ignored) {
        }
    }

    /**
     * Returns the chosen path even if creating it failed.
     */
    public static Path ensureUserFontsDir() {
        Path dir = chooseUserFontsDir();
        try {
            Files.createDirectories(dir);
        } catch (IOException ignored) {
        }
        return dir;
    }

    /**
     * Tries the Desktop API first, then starts explorer.exe; true means a handler or process was
     * started, not that a window appeared.
     */
    public static boolean openUserFontsDir() {
        Path dir = ensureUserFontsDir();
        try {
            if (Desktop.isDesktopSupported()) {
                Desktop.getDesktop().open(dir.toFile());
                return true;
            }
        } catch (Exception ignored) {
        }
        try {
            new ProcessBuilder("explorer.exe", dir.toString()).start();
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Results are concatenated per candidate directory in order, game directory first, and are not
     * checked for readability.
     */
    public static List<Path> listUserFontFiles() {
        List<Path> results = new ArrayList<>();
        for (Path dir : getCandidateFontDirs()) {
            if (dir == null || !Files.exists(dir)) {
                continue;
            }
            results.addAll(listUserFontFilesFromDir(dir));
        }
        return results;
    }

    /**
     * Walks to full depth and matches extensions case-insensitively; an exception anywhere in the
     * walk discards partial results and rescans with the File-based walker.
     */
    private static List<Path> listUserFontFilesFromDir(Path dir) {
        List<Path> results = new ArrayList<>();
        try (Stream<Path> stream = Files.walk(dir)) {
            stream.filter(Files::isRegularFile)
                    .filter(path -> {
                        String name = path.getFileName().toString().toLowerCase();
                        return name.endsWith(".ttf") || name.endsWith(".otf");
                    })
                    .forEach(results::add);
            return results;
        } catch (Exception ignored) {
            return listUserFontFilesLegacy(dir);
        }
    }

    /**
     * Depth-first with an explicit stack instead of recursion; a directory whose listing returns
     * null is skipped rather than ending the scan.
     */
    private static List<Path> listUserFontFilesLegacy(Path dir) {
        List<Path> results = new ArrayList<>();
        File root = dir.toFile();
        if (!root.exists() || !root.isDirectory()) {
            return results;
        }
        ArrayDeque<File> stack = new ArrayDeque<>();
        stack.push(root);
        while (!stack.isEmpty()) {
            File current = stack.pop();
            File[] files = current.listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                if (file.isDirectory()) {
                    stack.push(file);
                    continue;
                }
                String name = file.getName().toLowerCase();
                if (name.endsWith(".ttf") || name.endsWith(".otf")) {
                    results.add(file.toPath());
                }
            }
        }
        return results;
    }

    /**
     * For game directory /games/mc the candidates are /games/mc/Font/Fonts then /games/Font/Fonts.
     */
    private static List<Path> getCandidateFontDirs() {
        Path root = gameDir();
        List<Path> dirs = new ArrayList<>();
        dirs.add(root.resolve("Font").resolve("Fonts"));
        Path parent = root.getParent();
        if (parent != null) {
            dirs.add(parent.resolve("Font").resolve("Fonts"));
        }
        return dirs;
    }

    /**
     * Priority: first candidate holding a font file within three levels, else the first that
     * exists, else the first candidate.
     */
    private static Path chooseUserFontsDir() {
        List<Path> dirs = getCandidateFontDirs();
        for (Path dir : dirs) {
            if (containsFontFiles(dir)) {
                return dir;
            }
        }
        for (Path dir : dirs) {
            if (Files.exists(dir)) {
                return dir;
            }
        }
        return dirs.isEmpty() ? gameDir().resolve("Font").resolve("Fonts") : dirs.get(0);
    }

    /**
     * Order: Fabric, NeoForge, Forge, then a config folder inside the game directory.
     */
    private static Path configDir() {
        Path path = fabricPath("getConfigDir");
        if (path != null) {
            return path;
        }
        path = fmlPath("net.neoforged.fml.loading.FMLPaths", "CONFIGDIR");
        if (path != null) {
            return path;
        }
        path = fmlPath("net.minecraftforge.fml.loading.FMLPaths", "CONFIGDIR");
        if (path != null) {
            return path;
        }
        return gameDir().resolve("config");
    }

    /**
     * Same loader order as configDir, then the running client's game directory, then the
     * normalized working directory.
     */
    private static Path gameDir() {
        Path path = fabricPath("getGameDir");
        if (path != null) {
            return path;
        }
        path = fmlPath("net.neoforged.fml.loading.FMLPaths", "GAMEDIR");
        if (path != null) {
            return path;
        }
        path = fmlPath("net.minecraftforge.fml.loading.FMLPaths", "GAMEDIR");
        if (path != null) {
            return path;
        }
        Minecraft client = Minecraft.getInstance();
        if (client != null && client.gameDirectory != null) {
            return client.gameDirectory.toPath();
        }
        return Path.of(".").toAbsolutePath().normalize();
    }

    /**
     * Returns null when the Fabric loader class or method is absent or cannot link, or when the
     * method returns something other than a Path.
     */
    private static Path fabricPath(String methodName) {
        try {
            Class<?> loaderClass = Class.forName("net.fabricmc.loader.api.FabricLoader");
            Object loader = loaderClass.getMethod("getInstance").invoke(null);
            Object value = loaderClass.getMethod(methodName).invoke(loader);
            return value instanceof Path path ? path : null;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return null;
        }
    }

    /**
     * Reads a static field such as CONFIGDIR and calls its no-argument get(); any missing class,
     * field or method yields null.
     */
    private static Path fmlPath(String className, String fieldName) {
        try {
            Object enumValue = Class.forName(className).getField(fieldName).get(null);
            Method getMethod = enumValue.getClass().getMethod("get");
            Object value = getMethod.invoke(enumValue);
            return value instanceof Path path ? path : null;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return null;
        }
    }

    private static boolean containsFontFiles(Path dir) {
        if (dir == null || !Files.exists(dir)) {
            return false;
        }
        // Depth 3 covers entries down to three levels below dir; anyMatch stops at the first font
        // file found.
        try (Stream<Path> stream = Files.walk(dir, 3)) {
            return stream.anyMatch(path -> {
                if (!Files.isRegularFile(path)) {
                    return false;
                }
                String name = path.getFileName().toString().toLowerCase();
                return name.endsWith(".ttf") || name.endsWith(".otf");
            });
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * A cache hit needs an equal modification time and an age within the TTL: checked at t=0 and
     * unchanged, a call at t=200,000 reuses the result while one at t=400,000 reparses. When the
     * time cannot be read it is -1, which still matches an earlier -1 entry.
     */
    public static boolean isReadableFontFile(Path path) {
        if (!isSupportedFontFile(path)) {
            return false;
        }
        String key = normalizePath(path);
        // normalizePath yields null on failure, so the plain absolute path serves as key instead.
        if (key == null) {
            key = path.toAbsolutePath().toString();
        }
        long now = System.currentTimeMillis();
        long modTime = -1L;
        try {
            modTime = Files.getLastModifiedTime(path).toMillis();
        } catch (Exception ignored) {
            modTime = -1L;
        }
        FontCheck cached = FONT_CHECKS.get(key);
        if (cached != null && cached.lastModified == modTime && now - cached.checkedAt <= FONT_CHECK_TTL_MILLIS) {
            return cached.readable;
        }
        boolean readable = false;
        try (InputStream in = Files.newInputStream(path)) {
            Font font = Font.createFont(Font.TRUETYPE_FONT, in);
            readable = font != null;
        } catch (Exception ignored) {
            readable = false;
        }
        // Overwrites any stale entry; trimming runs after the insert, so the map can briefly
        // exceed the cap.
        FONT_CHECKS.put(key, new FontCheck(modTime, readable, now));
        trimFontCheckCache(now);
        return readable;
    }

    /**
     * Checks only that a regular file exists with a .ttf or .otf name, not its contents.
     */
    public static boolean isSupportedFontFile(Path path) {
        if (path == null || !Files.isRegularFile(path)) {
            return false;
        }
        String name = path.getFileName().toString().toLowerCase();
        return name.endsWith(".ttf") || name.endsWith(".otf");
    }

    /**
     * Ignores null input and delete errors; the file's cache entry stays, but isSupportedFontFile
     * rejects the missing file before the cache is read.
     */
    public static void deleteFontFile(FontProfile profile) {
        if (profile == null) {
            return;
        }
        Path path = profile.filePath();
        if (path == null) {
            return;
        }
        try {
            Files.deleteIfExists(path);
        } catch (IOException ignored) {
        }
    }

    /**
     * Relative paths resolve against the working directory and . or .. segments are removed, so
     * "a/./b/../c.ttf" becomes "<cwd>/a/c.ttf"; symlinks are not resolved.
     */
    public static String normalizePath(Path path) {
        if (path == null) {
            return null;
        }
        try {
            return path.toAbsolutePath().normalize().toString();
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Blank strings and strings that are not valid paths both give null.
     */
    public static String normalizePathString(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        try {
            return normalizePath(Path.of(value));
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Clamped at 0.5: user size 5.0 gives 0.4, which becomes 0.5.
     */
    public static double userSizeToRuntimeSize(double userSize) {
        return Math.max(0.5d, userSize / DISPLAY_SIZE_SCALE);
    }

    /**
     * The runtime value is clamped before scaling, so the smallest result is 6.25.
     */
    public static double runtimeSizeToUserSize(double runtimeSize) {
        return Math.max(0.5d, runtimeSize) * DISPLAY_SIZE_SCALE;
    }

    private static void sanitizeConfig(FontConfig config) {
        // Version 2 configs hold runtime sizes; convert them to user sizes.
        if (config.version == 2) {
            for (FontProfile profile : config.profiles) {
                if (profile == null || !Double.isFinite(profile.size) || profile.size <= 0.0d) {
                    continue;
                }
                profile.size = runtimeSizeToUserSize(profile.size);
            }
        }
        // Configs up to version 5 have their antialiasing reset to the default before validation.
        if (config.version <= 5) {
            config.antialiasing = FontAntialiasingMode.DEFAULT.id;
        }
        // The version-2 conversion must run before this line, since afterwards the old version
        // number is lost.
        config.version = Math.max(config.version, CONFIG_VERSION);
        config.renderMode = FontRenderMode.fromId(config.renderMode).id;
        config.antialiasing = FontAntialiasingMode.fromId(config.antialiasing).id;
        // Invalid sizes fall back to the default.
        for (FontProfile profile : config.profiles) {
            // && binds tighter than ||, so null or valid profiles are skipped; NaN, infinities,
            // zero and negatives get DEFAULT_SIZE, including version-2 sizes the conversion
            // skipped.
            if (profile == null || Double.isFinite(profile.size) && profile.size > 0.0d) {
                continue;
            }
            profile.size = DEFAULT_SIZE;
        }
    }

    /**
     * Only acts above 2048 entries: expired entries are dropped first, and if the map is still
     * over the cap it is emptied, trading rechecks for bounded memory.
     */
    private static void trimFontCheckCache(long now) {
        if (FONT_CHECKS.size() <= MAX_FONT_CHECKS) {
            return;
        }
        FONT_CHECKS.entrySet().removeIf(entry -> now - entry.getValue().checkedAt > FONT_CHECK_TTL_MILLIS);
        if (FONT_CHECKS.size() > MAX_FONT_CHECKS) {
            FONT_CHECKS.clear();
        }
    }

    /**
     * Immutable result of one parse: file modification time, outcome, and when the check ran.
     */
    private static final class FontCheck {
        private final long lastModified;
        private final boolean readable;
        private final long checkedAt;

        private FontCheck(long lastModified, boolean readable, long checkedAt) {
            this.lastModified = lastModified;
            this.readable = readable;
            this.checkedAt = checkedAt;
        }
    }
}
