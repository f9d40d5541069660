/*
 * Holds the mod's two settings in one shared instance and persists them as pretty-printed JSON in
 * thirdperson.json. The file's folder is found by probing, through reflection, the Fabric loader,
 * then NeoForge's and Forge's FML paths, then a game-directory fallback, so the same class works
 * under each of these loaders. load reads the file into the instance and then rewrites it, and
 * save writes the instance back.
 */
package JP.BrileTec.thirdperson.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class manages the configuration for the Third Person mod.
 *
 */
public class ThirdPersonConfig {
	/**
	 * Resolved lazily by initializeConfigPath on the first load or save and kept for later calls.
	 */
	private static Path CONFIG_PATH;
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	/**
	 * The logger for Third Person.
	 */
	public static final Logger LOGGER = LoggerFactory.getLogger("Third Person");

	/**
	 * The instance of the config. Singleton.
	 */
	public static ThirdPersonConfig INSTANCE = new ThirdPersonConfig();
	
	/**
	 * The distance value for the third person camera.
	 */
	private double distance = 4.0;
	
	/**
	 * Whether the camera can clip through blocks.
	 */
	public boolean clipThroughBlocks = false;

	/**
	 * Gets the current distance value.
	 */
	public double getDistance() {
		return distance;
	}

	/**
	 * Sets the distance value, falling back to 4.0 when it is outside 0.0 - 40.0.
	 */
	public void setDistance(double distance) {
		// Example: 40.0 is kept, while 40.5 or -1.0 is logged and replaced by 4.0.
		if (distance < 0.0 || distance > 40.0) {
			LOGGER.warn("Distance value {} is out of bounds (0.0 - 40.0). Using default value 4.0.", distance);
			this.distance = 4.0;
		} else {
			this.distance = distance;
		}
	}

	private static void initializeConfigPath() {
		if (CONFIG_PATH == null) {
			CONFIG_PATH = configDir().resolve("thirdperson.json");
		}
	}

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

	private static Path fabricPath(String methodName) {
		try {
			Class<?> loaderClass = Class.forName("net.fabricmc.loader.api.FabricLoader");
			Object loader = loaderClass.getMethod("getInstance").invoke(null);
			Object value = loaderClass.getMethod(methodName).invoke(loader);
			// A missing class or method, a LinkageError or a non-Path result yields null so the
			// caller tries the next source.
			return value instanceof Path path ? path : null;
		} catch (ReflectiveOperationException | LinkageError ignored) {
			return null;
		}
	}

	private static Path fmlPath(String className, String fieldName) {
		try {
			// The named static field is expected to expose a public get() returning a Path;
			// anything else yields null.
			Object enumValue = Class.forName(className).getField(fieldName).get(null);
			Method getMethod = enumValue.getClass().getMethod("get");
			Object value = getMethod.invoke(enumValue);
			return value instanceof Path path ? path : null;
		} catch (ReflectiveOperationException | LinkageError ignored) {
			return null;
		}
	}

	/**
	 * Loads the configuration from the file.
	 */
	public static void load() {
		initializeConfigPath();
		if (Files.exists(CONFIG_PATH)) {
			try {
				String json = Files.readString(CONFIG_PATH);
				// Gson skips static fields, so only distance and clipThroughBlocks are read; keys
				// absent from the file keep the defaults set by the no-argument constructor.
				ThirdPersonConfig loadedConfig = GSON.fromJson(json, ThirdPersonConfig.class);
				// fromJson returns null for an empty file, which leaves INSTANCE unchanged.
				if (loadedConfig != null) {
					INSTANCE.setDistance(loadedConfig.distance);
					INSTANCE.clipThroughBlocks = loadedConfig.clipThroughBlocks;
				}
			} catch (IOException | JsonParseException e) {
				LOGGER.error("Failed to load config", e);
			}
		}
		// Runs even when the file was missing or failed to parse, so the file is rewritten from
		// the current INSTANCE values, defaults included.
		save();
	}

	/**
	 * Saves the current configuration to the file.
	 */
	public static void save() {
		initializeConfigPath();
		try {
			String json = GSON.toJson(INSTANCE);
			// Files.writeString does not create the folder; if it is absent the IOException is
			// logged and nothing is written.
			Files.writeString(CONFIG_PATH, json);
		} catch (IOException e) {
			LOGGER.error("Failed to save config", e);
		}
	}
}
