/*
 * Holds the static client-side state for a user-selected runtime font: the loaded config, which
 * profile is active, and cached flags that rendering code polls. Profile changes go through
 * applyProfile or disableProfile. These save the config and queue a resource-pack reload keyed by
 * a fingerprint of the active file, its modification time, size, weight and render mode.
 * clientTick starts that reload once a resource manager exists and then refreshes the flags.
 * Font-folder scans run on a single daemon IO thread and are merged back on the client thread, and
 * shouldUseRuntimeFont only turns true after createRuntimeProviderForDefault has returned a
 * provider.
 */
package JP.BrileTec.font.client;

import com.mojang.blaze3d.font.GlyphProvider;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.client.Minecraft;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FontRuntime {

    private static final Logger LOGGER = LoggerFactory.getLogger("font-runtime");
    /**
     * A single daemon thread, so folder scans run one at a time off the client thread and never
     * keep the JVM alive on exit.
     */
    private static final ExecutorService IO_EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "font-io");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Limits how stale the polled flags can get when nothing marks them dirty: without a dirty
     * mark, clientTick recomputes them at most once per second.
     */
    private static final long RUNTIME_STATE_REFRESH_INTERVAL_MILLIS = 1000L;

    private static boolean initialized;
    private static FontConfig config;
    private static boolean reloadQueued;
    private static boolean runtimeFontEnabled;
    private static boolean runtimeBoldEnabled;
    private static boolean runtimeShadowDisabled;
    /**
     * Set only by createRuntimeProviderForDefault and cleared on every queued reload; it is
     * volatile, so a write made on another thread is visible to the tick that reads it.
     */
    private static volatile boolean runtimeProviderReady;
    /**
     * Starts true so the first clientTick computes the flags at once.
     */
    private static boolean runtimeStateDirty = true;
    private static long nextRuntimeStateRefreshAt;
    /**
     * The fingerprint of the reload waiting in the queue, and below it the fingerprint of the last
     * reload actually started. queueReload compares against both to drop duplicate requests.
     */
    private static String queuedReloadFingerprint = "";
    private static String appliedReloadFingerprint = "";
    /**
     * The latest folder scan; a new request is dropped while this one is still running.
     */
    private static CompletableFuture<Void> profileSyncFuture;

    /**
     * Memo of the last readability probe for the active font file, keyed by normalized path and
     * modification time. Long.MIN_VALUE marks an empty cache and can never equal the -1 that
     * readLastModified returns on failure.
     */
    private static String cachedActiveProfilePath;
    private static long cachedActiveProfileModTime = Long.MIN_VALUE;
    private static boolean cachedActiveProfileReadable;

    private FontRuntime() {
    }

    /**
     * Runs only once. It loads the config, starts a background scan that may force a reload if the
     * active file has vanished, and clears an active profile that fails isValid; the scan's merge
     * runs later on the client thread.
     */
    public static void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        config = FontStorage.loadConfig();
        requestProfilesSyncAsync(true);
        FontProfile active = getActiveProfile();
        if (active != null && !active.isValid()) {
            disableProfile();
        }
        markRuntimeStateDirty();
    }

    /**
     * Falls back to a default FontConfig so callers get a config even before init.
     */
    public static FontConfig getConfig() {
        if (config == null) {
            config = new FontConfig();
        }
        return config;
    }

    public static void saveConfig() {
        FontStorage.saveConfig(getConfig());
        markRuntimeStateDirty();
    }

    /**
     * Null when no profile id is set; otherwise whatever findById yields for that id.
     */
    public static FontProfile getActiveProfile() {
        FontConfig cfg = getConfig();
        if (cfg.activeProfileId == null) {
            return null;
        }
        return cfg.findById(cfg.activeProfileId);
    }

    /**
     * Reads the cached flag, which can lag the real state by up to one refresh interval.
     */
    public static boolean shouldUseRuntimeFont() {
        return runtimeFontEnabled;
    }

    public static boolean isActive(FontProfile profile) {
        if (profile == null) {
            return false;
        }
        FontConfig cfg = getConfig();
        return profile.id != null && profile.id.equals(cfg.activeProfileId);
    }

    public static boolean isBoldEnabled() {
        return runtimeBoldEnabled;
    }

    public static boolean isShadowDisabled() {
        return runtimeShadowDisabled;
    }

    /**
     * An unrecognized stored id is replaced in memory with the canonical id from fromId, but it is
     * not saved here.
     */
    public static FontRenderMode getRenderMode() {
        FontConfig cfg = getConfig();
        FontRenderMode mode = FontRenderMode.fromId(cfg.renderMode);
        if (!Objects.equals(cfg.renderMode, mode.id)) {
            cfg.renderMode = mode.id;
        }
        return mode;
    }

    public static FontAntialiasingMode getConfiguredAntialiasingMode() {
        FontConfig cfg = getConfig();
        FontAntialiasingMode mode = FontAntialiasingMode.fromId(cfg.antialiasing);
        if (!Objects.equals(cfg.antialiasing, mode.id)) {
            cfg.antialiasing = mode.id;
        }
        return mode;
    }

    public static FontAntialiasingMode getEffectiveAntialiasingMode() {
        return FontAntialiasingMode.effective(getConfiguredAntialiasingMode());
    }

    /**
     * Clears the ready flag first, so a skipped or failed build leaves the runtime font off.
     * Returns null when there is no active profile, its file is unsupported or unreadable, or
     * loading fails.
     */
    public static GlyphProvider.Conditional createRuntimeProviderForDefault() {
        runtimeProviderReady = false;
        FontProfile profile = getActiveProfile();
        if (!isProfileValidCached(profile)) {
            return null;
        }
        FontRenderMode mode = getRenderMode();
        GlyphProvider.Conditional runtimeProvider = FontSystemGlyphLoader.loadConditionalProvider(profile, mode);
        if (runtimeProvider == null) {
            LOGGER.warn("Runtime font provider creation failed for active profile");
            return null;
        }
        runtimeProviderReady = true;
        return runtimeProvider;
    }

    /**
     * A null or invalid profile is treated as a request to disable. Reapplying the same profile
     * with an unchanged file produces a fingerprint equal to the applied one, so no reload is
     * queued.
     */
    public static void applyProfile(FontProfile profile) {
        if (profile == null || !profile.isValid()) {
            disableProfile();
            return;
        }
        FontConfig cfg = getConfig();
        cfg.activeProfileId = profile.id;
        saveConfig();
        queueReload();
        markRuntimeStateDirty();
    }

    /**
     * When nothing is active, only the caches are reset, so a no-op does not save or reload.
     */
    public static void disableProfile() {
        FontConfig cfg = getConfig();
        if (cfg.activeProfileId == null) {
            clearActiveProfileValidationCache();
            markRuntimeStateDirty();
            return;
        }
        cfg.activeProfileId = null;
        saveConfig();
        clearActiveProfileValidationCache();
        queueReload();
        markRuntimeStateDirty();
    }

    public static boolean openFontsFolder() {
        return FontStorage.openUserFontsDir();
    }

    public static boolean syncProfilesWithFolder() {
        return mergeProfilesWithFiles(FontStorage.listUserFontFiles(), true, true);
    }

    public static void requestProfilesSyncAsync() {
        requestProfilesSyncAsync(false);
    }

    /**
     * Lists user fonts on the IO thread, turns any failure into an empty listing and merges the
     * result on the client thread. A call made while a scan is running is ignored, including its
     * reloadIfActiveRemoved flag.
     */
    public static void requestProfilesSyncAsync(boolean reloadIfActiveRemoved) {
        CompletableFuture<Void> inFlight = profileSyncFuture;
        if (inFlight != null && !inFlight.isDone()) {
            return;
        }
        profileSyncFuture = CompletableFuture.supplyAsync(FontStorage::listUserFontFiles, IO_EXECUTOR)
                .exceptionally(ignored -> List.of())
                .thenAccept(paths -> {
                    Minecraft client = Minecraft.getInstance();
                    if (client == null) {
                        return;
                    }
                    client.execute(() -> mergeProfilesWithFiles(paths, true, reloadIfActiveRemoved));
                });
    }

    /**
     * Reconciles config.profiles with a file listing in three passes. The first normalizes and
     * indexes the stored paths, the second adds a profile for each listed file not yet indexed,
     * and the third drops entries with no path, an unnormalizable path, or a file that is neither
     * listed nor still readable. Returns whether anything changed.
     */
    private static boolean mergeProfilesWithFiles(List<Path> discoveredFiles, boolean saveChanges, boolean reloadIfActiveRemoved) {
        FontConfig cfg = getConfig();
        Map<String, FontProfile> byPath = new HashMap<>();
        boolean changed = false;

        if (cfg.profiles == null) {
            cfg.profiles = new ArrayList<>();
            changed = true;
        }

        for (FontProfile profile : cfg.profiles) {
            if (profile == null || profile.file == null) {
                continue;
            }
            // When two stored profiles normalize to the same path, the later one takes the map
            // entry, but both stay in the list.
            String normalized = FontStorage.normalizePathString(profile.file);
            if (normalized == null) {
                continue;
            }
            if (!normalized.equals(profile.file)) {
                profile.file = normalized;
                changed = true;
            }
            byPath.put(normalized, profile);
        }

        Set<String> seen = new HashSet<>();
        for (Path path : discoveredFiles) {
            String normalized = FontStorage.normalizePath(path);
            if (normalized == null) {
                continue;
            }
            seen.add(normalized);
            FontProfile existing = byPath.get(normalized);
            if (existing == null) {
                // The name is the file name without its last extension, e.g. "Roboto-Regular.ttf"
                // becomes "Roboto-Regular"; dot > 0 keeps a name like ".ttf" whole rather than
                // emptying it.
                String name = path.getFileName().toString();
                int dot = name.lastIndexOf('.');
                if (dot > 0) {
                    name = name.substring(0, dot);
                }
                FontProfile profile = new FontProfile(UUID.randomUUID().toString(), name, normalized, FontStorage.DEFAULT_SIZE, FontStorage.DEFAULT_WEIGHT);
                cfg.profiles.add(profile);
                changed = true;
            }
        }

        boolean activeRemoved = false;
        Iterator<FontProfile> iterator = cfg.profiles.iterator();
        while (iterator.hasNext()) {
            FontProfile profile = iterator.next();
            if (profile == null || profile.file == null) {
                iterator.remove();
                changed = true;
                continue;
            }

            String normalized = FontStorage.normalizePathString(profile.file);
            if (normalized == null) {
                if (isActive(profile)) {
                    cfg.activeProfileId = null;
                    activeRemoved = true;
                }
                iterator.remove();
                changed = true;
                continue;
            }

            if (!normalized.equals(profile.file)) {
                profile.file = normalized;
                changed = true;
            }

            // A file missing from the listing is kept if it still reads as a supported font, so an
            // empty listing from a failed scan does not drop profiles whose files are present.
            if (!seen.contains(normalized) && !isReadableExistingProfile(normalized)) {
                if (isActive(profile)) {
                    cfg.activeProfileId = null;
                    activeRemoved = true;
                }
                iterator.remove();
                changed = true;
            }
        }

        if ((changed || activeRemoved) && saveChanges) {
            saveConfig();
        }
        if (activeRemoved) {
            clearActiveProfileValidationCache();
            if (reloadIfActiveRemoved) {
                // Forced, so the reload happens even when the disabled fingerprint equals the last
                // applied one.
                queueReload(true);
            }
        }
        if (changed || activeRemoved) {
            markRuntimeStateDirty();
        }
        return changed || activeRemoved;
    }

    /**
     * Any exception from Path.of or the probes, such as an invalid path string, counts as
     * unreadable.
     */
    private static boolean isReadableExistingProfile(String normalizedPath) {
        if (normalizedPath == null || normalizedPath.isBlank()) {
            return false;
        }

        try {
            Path path = Path.of(normalizedPath);
            return FontStorage.isSupportedFontFile(path) && FontStorage.isReadableFontFile(path);
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Starts a pending reload first, then refreshes the flags if they are dirty or the interval
     * has passed.
     */
    public static void clientTick() {
        if (reloadQueued) {
            tryReload();
        }
        refreshRuntimeState(false);
    }

    private static void queueReload() {
        queueReload(false);
    }

    /**
     * Without force, a request is dropped when its fingerprint matches the queued one or, with
     * nothing queued, the last applied one.
     */
    private static void queueReload(boolean force) {
        runtimeProviderReady = false;
        String nextFingerprint = computeReloadFingerprint();
        if (!force) {
            if (reloadQueued && Objects.equals(nextFingerprint, queuedReloadFingerprint)) {
                markRuntimeStateDirty();
                return;
            }
            if (!reloadQueued && Objects.equals(nextFingerprint, appliedReloadFingerprint)) {
                markRuntimeStateDirty();
                return;
            }
        }
        queuedReloadFingerprint = nextFingerprint;
        reloadQueued = true;
        markRuntimeStateDirty();
    }

    /**
     * Leaves the request queued while the client or its resource manager is unavailable, so a
     * later tick retries; an exception from getResourceManager counts as unavailable. The
     * fingerprint is marked applied before reloadResourcePacks is called.
     */
    private static void tryReload() {
        Minecraft client = Minecraft.getInstance();
        if (client == null) {
            return;
        }
        try {
            if (client.getResourceManager() == null) {
                return;
            }
        } catch (Exception ignored) {
            return;
        }
        reloadQueued = false;
        appliedReloadFingerprint = queuedReloadFingerprint;
        client.reloadResourcePacks();
        markRuntimeStateDirty();
    }

    /**
     * Produces text such as "<path>|<millis>|12.00|1|<mode id>". Size uses two decimals with
     * Locale.ROOT, so 12.0 and 12.004 both give "12.00" and trigger no reload. A file whose time
     * cannot be read contributes -1.
     */
    private static String computeReloadFingerprint() {
        FontProfile profile = getActiveProfile();
        if (profile == null) {
            return "disabled|" + getRenderMode().id;
        }
        Path path = profile.filePath();
        String normalized = FontStorage.normalizePath(path);
        long modTime = readLastModified(path);
        return (normalized == null ? "" : normalized) + "|"
                + modTime + "|"
                + String.format(Locale.ROOT, "%.2f", profile.size) + "|"
                + profile.weight + "|"
                + getRenderMode().id;
    }

    /**
     * Bold requires a weight above zero, and disabling the shadow requires a valid profile as well
     * as the config switch.
     */
    private static void refreshRuntimeState(boolean force) {
        long now = System.currentTimeMillis();
        if (!force && !runtimeStateDirty && now < nextRuntimeStateRefreshAt) {
            return;
        }

        FontProfile profile = getActiveProfile();
        boolean profileValid = isProfileValidCached(profile);
        runtimeFontEnabled = profileValid && runtimeProviderReady;
        runtimeBoldEnabled = profileValid && profile != null && profile.weight > 0;
        runtimeShadowDisabled = profileValid && getConfig().disableShadow;
        runtimeStateDirty = false;
        nextRuntimeStateRefreshAt = now + RUNTIME_STATE_REFRESH_INTERVAL_MILLIS;
    }

    /**
     * Checks the extension on every call, but probes readability only when the normalized path or
     * the modification time differs from the cached one. A missing file caches -1 and is probed
     * again once a real time appears.
     */
    private static boolean isProfileValidCached(FontProfile profile) {
        if (profile == null) {
            clearActiveProfileValidationCache();
            return false;
        }
        Path path = profile.filePath();
        if (!FontStorage.isSupportedFontFile(path)) {
            clearActiveProfileValidationCache();
            return false;
        }

        String normalized = FontStorage.normalizePath(path);
        if (normalized == null) {
            // Uses the absolute normalized form so the cache still has a key when normalizePath
            // gives null.
            normalized = path.toAbsolutePath().normalize().toString();
        }
        long modTime = readLastModified(path);

        if (Objects.equals(normalized, cachedActiveProfilePath) && modTime == cachedActiveProfileModTime) {
            return cachedActiveProfileReadable;
        }

        boolean readable = FontStorage.isReadableFontFile(path);
        cachedActiveProfilePath = normalized;
        cachedActiveProfileModTime = modTime;
        cachedActiveProfileReadable = readable;
        return readable;
    }

    /**
     * Returns -1 for null or any failure, e.g. a deleted file.
     */
    private static long readLastModified(Path path) {
        if (path == null) {
            return -1L;
        }
        try {
            return Files.getLastModifiedTime(path).toMillis();
        } catch (Exception ignored) {
            return -1L;
        }
    }

    /**
     * Zeroing the deadline makes the next refreshRuntimeState run regardless of the interval.
     */
    private static void markRuntimeStateDirty() {
        runtimeStateDirty = true;
        nextRuntimeStateRefreshAt = 0L;
    }

    private static void clearActiveProfileValidationCache() {
        cachedActiveProfilePath = null;
        cachedActiveProfileModTime = Long.MIN_VALUE;
        cachedActiveProfileReadable = false;
    }
}
