package JP.BrileTec.thirdperson.client;

import JP.BrileTec.simpleguiapi.api.SimpleGuiKeyBindingRegistry;
import JP.BrileTec.simpleguiapi.client.SimpleGuiMinecraftCompat;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * This class is the client-side entry point for the Third Person mod
 *
 */
public class ThirdPersonClient {
	/**
	 * The category of the mod's key bindings.
	 */
	private static final Identifier KEY_CATEGORY_ID =
		Identifier.fromNamespaceAndPath("thirdperson", "general");
	/**
	 * The keybinding for opening the config screen, unbound by default.
	 */
	private static final KeyMapping CONFIG_KEY_BINDING = createKeyMapping(
		"key.thirdperson.open_config",
		-1,
		KEY_CATEGORY_ID);

	/**
	 * Loads the config and registers the keybinding.
	 */
	public void onInitializeClient() {
		// The config is loaded before the first tick, so onEndClientTick already reads the saved
		// distance.
		ThirdPersonConfig.load();
		SimpleGuiKeyBindingRegistry.register(CONFIG_KEY_BINDING);
	}

	/**
	 * Handles client end tick events, checks for keybinding presses, opens the config screen,
	 * and applies the configured camera distance to the player.
	 */
	public void onEndClientTick(Minecraft minecraft) {
		// Drains every queued press, so clicks never carry into later ticks. Each press opens a
		// ConfigScreen whose parent is the screen current at that moment.
		while (CONFIG_KEY_BINDING.consumeClick()) {
			SimpleGuiMinecraftCompat.setScreen(
				minecraft,
				new ConfigScreen(SimpleGuiMinecraftCompat.currentScreen(minecraft)));
		}

		// There is no player before a world is joined, so the attribute is only touched while one
		// exists.
		if (minecraft.player != null) {
			AttributeInstance instance = minecraft.player.getAttribute(Attributes.CAMERA_DISTANCE);
			// Writes only when the exact double differs, so an unchanged config causes no write on
			// each tick.
			if (instance != null && instance.getBaseValue() != ThirdPersonConfig.INSTANCE.getDistance()) {
				instance.setBaseValue(ThirdPersonConfig.INSTANCE.getDistance());
			}
		}
	}

	/**
	 * Appends the config key binding to the given key mapping array unless it is already present.
	 */
	public static KeyMapping[] appendTo(KeyMapping[] existing) {
		// Matches by name rather than identity. A mapping with the same name already in the array
		// keeps it from being appended twice.
		for (KeyMapping keyMapping : existing) {
			if (CONFIG_KEY_BINDING.getName().equals(keyMapping.getName())) {
				return existing;
			}
		}

		// For example, 3 mappings without the binding become a new array of 4 with the binding
		// last.
		KeyMapping[] expanded = new KeyMapping[existing.length + 1];
		System.arraycopy(existing, 0, expanded, 0, existing.length);
		expanded[expanded.length - 1] = CONFIG_KEY_BINDING;
		return expanded;
	}

	/**
	 * Restores the saved key binding from options.txt.
	 */
	public static void restoreSavedBinding(Minecraft client) {
		// A missing options file leaves the binding as created, which is unbound.
		Path optionsPath = client.gameDirectory.toPath().resolve("options.txt");
		if (!Files.exists(optionsPath)) {
			return;
		}

		// For a name such as "key.thirdperson.open_config", the line looked for starts with
		// "key_key.thirdperson.open_config:".
		String expectedKey = "key_" + CONFIG_KEY_BINDING.getName();
		try {
			List<String> lines = Files.readAllLines(optionsPath, StandardCharsets.UTF_8);
			for (String line : lines) {
				int separator = line.indexOf(':');
				// Skips lines that have no colon or an empty key.
				if (separator <= 0) {
					continue;
				}

				String key = line.substring(0, separator);
				if (!expectedKey.equals(key)) {
					continue;
				}

				// Splits at the first colon only, so the value may contain further colons. Only
				// the first matching line counts, and an empty value leaves the binding unchanged.
				String savedValue = line.substring(separator + 1).trim();
				if (savedValue.isEmpty()) {
					return;
				}

				InputConstants.Key parsed = parseSavedKey(savedValue);
				if (parsed != null) {
					applyBoundKey(CONFIG_KEY_BINDING, parsed);
				}
				return;
			}
		} catch (IOException ignored) {
			// An unreadable options file leaves the binding unchanged.
		}
	}

	/**
	 * Parses a saved translation key, or returns null if it cannot be resolved.
	 */
	private static InputConstants.Key parseSavedKey(String translationKey) {
		try {
			// Resolved by reflection. A lookup or invocation failure, or a result that is not a
			// Key, gives null.
			Method direct = InputConstants.class.getMethod("getKey", String.class);
			Object result = direct.invoke(null, translationKey);
			if (!(result instanceof InputConstants.Key key)) {
				return null;
			}
			return key;
		} catch (ReflectiveOperationException directFailure) {
			return null;
		}
	}

	/**
	 * Applies a parsed key using the setter that exists in the loader's target version.
	 */
	private static boolean applyBoundKey(KeyMapping keyMapping, InputConstants.Key key) {
		try {
			// Tries setKey first, then setBoundKey. It returns false only when neither can be
			// invoked, and the caller ignores the result.
			Method current = KeyMapping.class.getMethod("setKey", InputConstants.Key.class);
			current.invoke(keyMapping, key);
			return true;
		} catch (ReflectiveOperationException ignored) {
			// Continue with the legacy setter.
		}

		try {
			Method legacy = KeyMapping.class.getMethod("setBoundKey", InputConstants.Key.class);
			legacy.invoke(keyMapping, key);
			return true;
		} catch (ReflectiveOperationException legacyFailure) {
			return false;
		}
	}

	/**
	 * Gets the keybinding for opening the config screen.
	 */
	public static KeyMapping configKeyBinding() {
		return CONFIG_KEY_BINDING;
	}

	/**
	 * Creates a key mapping without referencing classes that moved across Minecraft updates.
	 */
	private static KeyMapping createKeyMapping(String translationKey, int keyCode, Identifier categoryId) {
		// LinkageError is caught as well, so an absent category class falls back to the
		// constructor that takes a String category.
		try {
			Class<?> categoryType = categoryType();
			Object category = category(categoryType, categoryId);
			Constructor<KeyMapping> constructor = KeyMapping.class.getConstructor(
				String.class,
				InputConstants.Type.class,
				int.class,
				categoryType);
			return constructor.newInstance(
				translationKey,
				InputConstants.Type.KEYSYM,
				keyCode,
				category);
		} catch (ReflectiveOperationException | LinkageError ignored) {
			return createLegacyKeyMapping(translationKey, keyCode, categoryId);
		}
	}

	private static KeyMapping createLegacyKeyMapping(String translationKey, int keyCode, Identifier categoryId) {
		try {
			Constructor<KeyMapping> constructor = KeyMapping.class.getConstructor(
				String.class,
				InputConstants.Type.class,
				int.class,
				String.class);
			return constructor.newInstance(
				translationKey,
				InputConstants.Type.KEYSYM,
				keyCode,
				legacyCategory(categoryId));
		} catch (ReflectiveOperationException reflectiveFailure) {
			// Thrown during static initialization, so the class fails to load if neither
			// constructor exists.
			throw new IllegalStateException("Unable to create key mapping for " + translationKey, reflectiveFailure);
		}
	}

	/**
	 * Locks on the class object, so concurrent callers resolve categories one at a time.
	 */
	private static Object category(Class<?> categoryType, Identifier id) throws ReflectiveOperationException {
		synchronized (categoryType) {
			for (Method method : categoryType.getDeclaredMethods()) {
				// Only the first matching static factory is tried. If invoking it fails, the
				// search stops and the public Identifier constructor is used.
				if (Modifier.isStatic(method.getModifiers())
					&& categoryType.isAssignableFrom(method.getReturnType())
					&& method.getParameterCount() == 1
					&& method.getParameterTypes()[0].isAssignableFrom(Identifier.class)) {
					method.setAccessible(true);
					try {
						return method.invoke(null, id);
					} catch (ReflectiveOperationException duplicate) {
						break;
					}
				}
			}
			Constructor<?> constructor = categoryType.getConstructor(Identifier.class);
			return constructor.newInstance(id);
		}
	}

	private static Class<?> categoryType() throws ClassNotFoundException {
		try {
			return Class.forName("net.minecraft.client.KeyMapping$Category");
		} catch (ClassNotFoundException ignored) {
			// This second name is tried only when the first class is absent.
			return Class.forName("net.minecraft.class_304$class_11900");
		}
	}

	private static String legacyCategory(Identifier id) {
		// For example, "thirdperson:general" becomes "key.categories.thirdperson.general".
		return "key.categories." + id.toString().replace(':', '.');
	}
}
