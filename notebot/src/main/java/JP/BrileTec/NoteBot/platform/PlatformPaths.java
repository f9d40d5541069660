/*
 * Resolves the config and game directories under whichever mod loader is running, without
 * compiling against any of them. Each public method asks Fabric first, then Forge, then NeoForge,
 * and takes the first non-null answer. Each loader is reached through a reflection helper that
 * returns null when that loader's classes are absent or give back something other than a Path. If
 * no loader answers, the game directory is the absolute, normalized working directory, and the
 * config directory is its config subfolder.
 */
package JP.BrileTec.NoteBot.platform;

import java.lang.reflect.Method;
import java.nio.file.Path;

public final class PlatformPaths {

    private PlatformPaths() {
    }

    public static Path configDir() {
        Path path = fabricPath("getConfigDir");
        if (path != null) {
            return path;
        }

        path = forgePath("CONFIGDIR");
        if (path != null) {
            return path;
        }

        path = neoforgePath("CONFIGDIR");
        if (path != null) {
            return path;
        }

        // Reached only when no loader gave a config path, so the config folder sits under whatever
        // gameDir() resolves.
        return gameDir().resolve("config");
    }

    public static Path gameDir() {
        Path path = fabricPath("getGameDir");
        if (path != null) {
            return path;
        }

        path = forgePath("GAMEDIR");
        if (path != null) {
            return path;
        }

        path = neoforgePath("GAMEDIR");
        if (path != null) {
            return path;
        }

        // Resolves "." against the working directory and drops the dot segment, so callers get an
        // absolute path.
        return Path.of(".").toAbsolutePath().normalize();
    }

    // Looks up FabricLoader by reflection; returns null when Fabric is not present.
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

    // Reads an FMLPaths enum constant by reflection; returns null when Forge is not present.
    private static Path forgePath(String fieldName) {
        try {
            Object enumValue = Class.forName("net.minecraftforge.fml.loading.FMLPaths").getField(fieldName).get(null);
            Method getMethod = enumValue.getClass().getMethod("get");
            Object value = getMethod.invoke(enumValue);
            return value instanceof Path path ? path : null;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return null;
        }
    }

    // Reads an FMLPaths enum constant by reflection; returns null when NeoForge is not present.
    private static Path neoforgePath(String fieldName) {
        try {
            Object enumValue = Class.forName("net.neoforged.fml.loading.FMLPaths").getField(fieldName).get(null);
            Method getMethod = enumValue.getClass().getMethod("get");
            Object value = getMethod.invoke(enumValue);
            return value instanceof Path path ? path : null;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return null;
        }
    }
}
