/*
 * Exposes GLFW-style key and mouse constants plus key-name lookup without linking to LWJGL's GLFW
 * class at compile time, loading it by reflection at runtime instead. When that class is absent,
 * keyConstants reads the KEY_ fields of InputConstants and renames them into GLFW-style names. All
 * members are static and the class cannot be instantiated.
 */
package JP.BrileTec.simpleguiapi.compat;

import com.mojang.blaze3d.platform.InputConstants;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

public final class GLFW {
	public static final int GLFW_KEY_UNKNOWN = -1;
	public static final int GLFW_KEY_ENTER = 40;
	public static final int GLFW_KEY_KP_ENTER = 88;
	public static final int GLFW_KEY_DELETE = 76;
	public static final int GLFW_KEY_BACKSPACE = 42;
	public static final int GLFW_KEY_ESCAPE = 41;
	public static final int GLFW_KEY_UP = 82;
	public static final int GLFW_KEY_DOWN = 81;
	public static final int GLFW_KEY_LEFT_SHIFT = 225;
	public static final int GLFW_KEY_LEFT_CONTROL = 224;
	public static final int GLFW_KEY_LEFT_ALT = 226;
	/**
	 * Resolved once at class initialisation: the first of these InputConstants fields that exists
	 * supplies the value, otherwise it is -1.
	 */
	public static final int GLFW_KEY_LEFT_SUPER = inputConstant("KEY_LGUI", "KEY_LSUPER");

	public static final int GLFW_MOUSE_BUTTON_LEFT = 1;
	public static final int GLFW_MOUSE_BUTTON_RIGHT = 3;
	public static final int GLFW_MOUSE_BUTTON_MIDDLE = 2;
	public static final int GLFW_MOD_SHIFT = 0x0003;

	private GLFW() {
	}

	// Uses LWJGL's GLFW constants when present, otherwise maps InputConstants names to GLFW-style names.
	public static Map<String, Integer> keyConstants() {
		// If two source fields map to the same name, such as LSUPER and LGUI, the later put
		// overwrites the value but keeps the key's first position.
		Map<String, Integer> constants = new LinkedHashMap<>();
		try {
			collectConstants(Class.forName("org.lwjgl.glfw.GLFW"), "GLFW_KEY_", constants, false);
		} catch (ClassNotFoundException exception) {
			collectConstants(InputConstants.class, "KEY_", constants, true);
		}
		return constants;
	}

	/**
	 * Any reflective or linkage failure yields null rather than an exception, so callers must
	 * handle a null name.
	 */
	public static String glfwGetKeyName(int key, int scancode) {
		try {
			return (String) Class.forName("org.lwjgl.glfw.GLFW")
					.getMethod("glfwGetKeyName", int.class, int.class)
					.invoke(null, key, scancode);
		} catch (ReflectiveOperationException | LinkageError exception) {
			return null;
		}
	}

	/**
	 * Only public static int fields with the prefix are taken; the prefix is stripped and
	 * GLFW_KEY_ re-added, so KEY_LSHIFT in legacy mode becomes GLFW_KEY_LEFT_SHIFT. Fields that
	 * cannot be read are skipped silently.
	 */
	private static void collectConstants(Class<?> type, String prefix, Map<String, Integer> constants, boolean legacy) {
		for (Field field : type.getDeclaredFields()) {
			if (!Modifier.isPublic(field.getModifiers()) || !Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			if (field.getType() != int.class || !field.getName().startsWith(prefix)) {
				continue;
			}
			try {
				String name = field.getName().substring(prefix.length());
				constants.put("GLFW_KEY_" + (legacy ? legacyKeyName(name) : name), field.getInt(null));
			} catch (IllegalAccessException ignored) {
			}
		}
	}

	private static String legacyKeyName(String name) {
		// Matches exactly one digit, so NUMPAD7 becomes KP_7 while NUMPADENTER falls through to
		// the switch.
		if (name.matches("NUMPAD[0-9]")) {
			return "KP_" + name.substring("NUMPAD".length());
		}
		return switch (name) {
			case "LSHIFT" -> "LEFT_SHIFT";
			case "RSHIFT" -> "RIGHT_SHIFT";
			case "LCONTROL" -> "LEFT_CONTROL";
			case "RCONTROL" -> "RIGHT_CONTROL";
			case "LALT" -> "LEFT_ALT";
			case "RALT" -> "RIGHT_ALT";
			case "LSUPER", "LGUI" -> "LEFT_SUPER";
			case "RSUPER", "RGUI" -> "RIGHT_SUPER";
			case "RETURN" -> "ENTER";
			case "NUMPADENTER" -> "KP_ENTER";
			case "NUMPADEQUALS" -> "KP_EQUAL";
			case "NUMPADCOMMA" -> "KP_DECIMAL";
			// Names without a mapping pass through unchanged, so A becomes GLFW_KEY_A.
			default -> name;
		};
	}

	private static int inputConstant(String... names) {
		for (String name : names) {
			try {
				return InputConstants.class.getField(name).getInt(null);
			} catch (ReflectiveOperationException ignored) {
			}
		}
		return GLFW_KEY_UNKNOWN;
	}
}
