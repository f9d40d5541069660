package JP.BrileTec.simpleguiapi.compat;

import com.mojang.blaze3d.platform.InputConstants;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runtime compatibility layer for GLFW key constants.
 *
 * This bridge re-exports the key, mouse-button and modifier constants the library uses under their
 * GLFW names, so its code does not need to depend on the GLFW class being present.
 */
public final class GLFW {

    private GLFW() {
    }

    // -------------------------------------------------------------------------
    // Special
    // -------------------------------------------------------------------------
    public static final int GLFW_KEY_UNKNOWN = -1;

    // -------------------------------------------------------------------------
    // Function keys
    // -------------------------------------------------------------------------
    public static final int GLFW_KEY_ENTER         = 257;
    public static final int GLFW_KEY_KP_ENTER      = 335;
    public static final int GLFW_KEY_DELETE        = 261;
    public static final int GLFW_KEY_BACKSPACE     = 259;
    public static final int GLFW_KEY_ESCAPE        = 256;

    // -------------------------------------------------------------------------
    // Arrow keys
    // -------------------------------------------------------------------------
    public static final int GLFW_KEY_UP    = 265;
    public static final int GLFW_KEY_DOWN  = 264;

    // -------------------------------------------------------------------------
    // Modifier keys
    // -------------------------------------------------------------------------
    public static final int GLFW_KEY_LEFT_SHIFT   = 340;
    public static final int GLFW_KEY_LEFT_CONTROL = 341;
    public static final int GLFW_KEY_LEFT_ALT     = 342;
    public static final int GLFW_KEY_LEFT_SUPER   = inputConstant("KEY_LGUI", "KEY_LSUPER");

    // -------------------------------------------------------------------------
    // Mouse buttons
    // -------------------------------------------------------------------------
    public static final int GLFW_MOUSE_BUTTON_LEFT   = 0;
    public static final int GLFW_MOUSE_BUTTON_RIGHT  = 1;
    public static final int GLFW_MOUSE_BUTTON_MIDDLE = 2;

    // -------------------------------------------------------------------------
    // Modifier bit flags
    // -------------------------------------------------------------------------
    public static final int GLFW_MOD_SHIFT         = 0x0001;

    /**
     * Returns all available key constants under their GLFW names. When the LWJGL GLFW class
     * is missing, the {@link InputConstants} key constants are mapped back to those names.
     */
    public static Map<String, Integer> keyConstants() {
        Map<String, Integer> constants = new LinkedHashMap<>();

        try {
            Class<?> glfw = Class.forName("org.lwjgl.glfw.GLFW");
            collectConstants(glfw, "GLFW_KEY_", constants, false);
        } catch (ClassNotFoundException ignored) {
            collectConstants(InputConstants.class, "KEY_", constants, true);
        }

        return constants;
    }

    /**
     * Calls GLFW's {@code glfwGetKeyName} reflectively; returns {@code null} when it is unavailable.
     */
    public static String glfwGetKeyName(int key, int scanCode) {
        try {
            Class<?> glfw = Class.forName("org.lwjgl.glfw.GLFW");
            Method method = glfw.getMethod("glfwGetKeyName", int.class, int.class);
            return (String) method.invoke(null, key, scanCode);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return null;
        }
    }

    private static void collectConstants(Class<?> source, String sourcePrefix,
                                         Map<String, Integer> target, boolean sdlKeyboardKeys) {
        for (Field field : source.getDeclaredFields()) {
            if (Modifier.isPublic(field.getModifiers())
                    && Modifier.isStatic(field.getModifiers())
                    && field.getType() == int.class
                    && field.getName().startsWith(sourcePrefix)) {
                try {
                    String name = field.getName().substring(sourcePrefix.length());
                    target.put("GLFW_KEY_" + (sdlKeyboardKeys ? legacyKeyName(name) : name),
                            field.getInt(null));
                } catch (IllegalAccessException ignored) {
                    // Public static int fields should always be accessible.
                }
            }
        }
    }

    private static String legacyKeyName(String name) {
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
            default -> name;
        };
    }

    private static int inputConstant(String... names) {
        for (String name : names) {
            try {
                return InputConstants.class.getField(name).getInt(null);
            } catch (ReflectiveOperationException ignored) {
                // Field not present under this name; try the next one.
            }
        }
        return GLFW_KEY_UNKNOWN;
    }
}
