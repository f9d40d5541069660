/*
 * Creates two key mappings when the class loads and checks them on every client tick, passing each
 * press to the shared NoteBotController instance. The KeyMapping constructor and its category type
 * differ between game versions, so the mappings are built by reflection. The newer form wraps an
 * identifier in a category object, and the older form takes a plain string category. Identifier
 * and category classes are found by their named class names, which are translated through Fabric
 * Loader's mapping resolver when a direct lookup fails. onInitializeClient registers both mappings
 * and initializes the controller, and onEndClientTick then consumes their clicks.
 */
package JP.BrileTec.NoteBot;

import JP.BrileTec.NoteBot.notebot.NoteBotController;
import JP.BrileTec.simpleguiapi.api.SimpleGuiKeyBindingRegistry;

import com.mojang.blaze3d.platform.InputConstants;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/**
 * NoteBot のクライアント側参加点。
 */
public final class NoteBotClient {
    /**
     * This field must come first because both key mapping fields below pass it in. Static fields
     * initialize in textual order, so moving it after them would hand them null.
     */
    private static final Object NOTE_BOT_CATEGORY_ID = createIdentifier("notebot", "general");

    /**
     * NoteBotコントローラーを開く固定キーバインド（F7キー）。
     */
    public static final KeyMapping OPEN_GUI_KEYBIND = createKeyMapping(
            "key.notebot.open_gui",
            296,
            NOTE_BOT_CATEGORY_ID
    );

    /**
     * 再生と一時停止を切り替える固定キーバインド（F8キー）。
     */
    public static final KeyMapping TOGGLE_PLAY_PAUSE_KEYBIND = createKeyMapping(
            "key.notebot.toggle_play_pause",
            297,
            NOTE_BOT_CATEGORY_ID
    );

    /**
     * キーバインドを登録し、コントローラーを初期化する入口。
     */
    public void onInitializeClient() {
        SimpleGuiKeyBindingRegistry.registerAll(
                OPEN_GUI_KEYBIND,
                TOGGLE_PLAY_PAUSE_KEYBIND
        );
        NoteBotController.get().initialize();
    }


    public void onEndClientTick(Minecraft client) {
        // consumeClick returns true once for each queued press, so the loop handles every press
        // since the last tick, not just one. All open-GUI presses are handled before any
        // play/pause press.
        while (OPEN_GUI_KEYBIND.consumeClick()) {
            NoteBotController.get().onOpenGuiKeybind(client);
        }
        while (TOGGLE_PLAY_PAUSE_KEYBIND.consumeClick()) {
            NoteBotController.get().onTogglePlayPauseKeybind(client);
        }
    }

    /**
     * Tries the newer constructor (String, InputConstants.Type, int, category object) first. Any
     * reflective failure or linkage error, such as a missing category class, falls through to the
     * constructor that takes the category as a string.
     */
    private static KeyMapping createKeyMapping(String translationKey, int keyCode, Object categoryId) {
        try {
            Class<?> categoryType = categoryType();
            Object category = category(categoryType, categoryId);
            Constructor<KeyMapping> constructor = KeyMapping.class.getConstructor(
                    String.class,
                    InputConstants.Type.class,
                    int.class,
                    categoryType
            );
            // KEYSYM marks keyCode as a keyboard key code rather than a scan code or mouse button.
            return constructor.newInstance(translationKey, InputConstants.Type.KEYSYM, keyCode, category);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return createLegacyKeyMapping(translationKey, keyCode, categoryId);
        }
    }

    @SuppressWarnings("deprecation")
    private static KeyMapping createLegacyKeyMapping(String translationKey, int keyCode, Object categoryId) {
        try {
            Constructor<KeyMapping> constructor = KeyMapping.class.getConstructor(
                    String.class,
                    InputConstants.Type.class,
                    int.class,
                    String.class
            );
            return constructor.newInstance(
                    translationKey,
                    InputConstants.Type.KEYSYM,
                    keyCode,
                    legacyCategory(categoryId)
            );
        } catch (ReflectiveOperationException reflectiveFailure) {
            throw new IllegalStateException("Unable to create key mapping for " + translationKey, reflectiveFailure);
        }
    }

    /**
     * Calls the first static method declared on the category type that returns that type and takes
     * one parameter accepting id. If no method matches, or invoking the match fails, it uses a
     * public constructor instead.
     */
    private static Object category(Class<?> categoryType, Object id) throws ReflectiveOperationException {
        synchronized (categoryType) {
            for (Method method : categoryType.getDeclaredMethods()) {
                if (!Modifier.isStatic(method.getModifiers())
                        || !categoryType.isAssignableFrom(method.getReturnType())
                        || method.getParameterCount() != 1
                        || !method.getParameterTypes()[0].isInstance(id)) {
                    continue;
                }

                method.setAccessible(true);
                try {
                    return method.invoke(null, id);
                } catch (ReflectiveOperationException duplicate) {
                    break;
                }
            }

            // getConstructor matches parameter classes exactly. A constructor declared with a
            // supertype of id's runtime class is therefore not found, and NoSuchMethodException
            // propagates to createKeyMapping.
            Constructor<?> constructor = categoryType.getConstructor(id.getClass());
            return constructor.newInstance(id);
        }
    }

    /**
     * Tries the two class names in order. For each loaded class it calls public static (String,
     * String) methods that return the identifier type, and it returns the first non-null result. A
     * class that is missing or fails to load is skipped.
     */
    private static Object createIdentifier(String namespace, String path) {
        for (String className : new String[]{
                "net.minecraft.resources.Identifier",
                "net.minecraft.resources.ResourceLocation"
        }) {
            try {
                Class<?> identifierType = loadRuntimeClass(className);
                for (Method method : identifierType.getMethods()) {
                    if (Modifier.isStatic(method.getModifiers())
                            && identifierType.isAssignableFrom(method.getReturnType())
                            && Arrays.equals(method.getParameterTypes(), new Class<?>[]{String.class, String.class})) {
                        Object identifier = method.invoke(null, namespace, path);
                        if (identifier != null) {
                            return identifier;
                        }
                    }
                }
            } catch (ReflectiveOperationException | LinkageError ignored) {
                // Try the next identifier implementation.
            }
        }

        // Reached when neither class yields an identifier. Because this runs during static
        // initialization, the whole class then fails to load.
        throw new IllegalStateException("Unable to create the NoteBot key mapping category identifier.");
    }

    /**
     * If the named nested class is missing, this falls back to a runtime class name that is loaded
     * directly, without the mapping resolver.
     */
    private static Class<?> categoryType() throws ClassNotFoundException {
        try {
            return loadRuntimeClass("net.minecraft.client.KeyMapping$Category");
        } catch (ClassNotFoundException ignored) {
            return Class.forName("net.minecraft.class_304$class_11900");
        }
    }

    /**
     * First tries the name as given, then asks Fabric Loader's MappingResolver to map it from the
     * "named" namespace to a runtime name. If Fabric Loader is absent or the mapped class cannot
     * be loaded, the original ClassNotFoundException is rethrown, so callers see the name they
     * asked for.
     */
    private static Class<?> loadRuntimeClass(String namedClass) throws ClassNotFoundException {
        try {
            return Class.forName(namedClass);
        } catch (ClassNotFoundException namedFailure) {
            try {
                Class<?> fabricLoader = Class.forName("net.fabricmc.loader.api.FabricLoader");
                Class<?> mappingResolver = Class.forName("net.fabricmc.loader.api.MappingResolver");
                Object instance = fabricLoader.getMethod("getInstance").invoke(null);
                Object resolver = fabricLoader.getMethod("getMappingResolver").invoke(instance);
                String runtimeName = (String) mappingResolver
                        .getMethod("mapClassName", String.class, String.class)
                        .invoke(resolver, "named", namedClass);
                return Class.forName(runtimeName);
            } catch (ReflectiveOperationException | LinkageError ignored) {
                throw namedFailure;
            }
        }
    }

    @SuppressWarnings("deprecation")
    private static String legacyCategory(Object id) {
        // For example, an identifier whose string form is "notebot:general" becomes
        // "key.categories.notebot.general".
        return "key.categories." + id.toString().replace(':', '.');
    }
}
