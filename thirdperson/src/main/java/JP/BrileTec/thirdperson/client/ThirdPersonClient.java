/*
 * Creates a key binding that opens the Third Person config screen, and on every client tick
 * applies the configured camera distance to the player. Startup loads the config, registers the
 * key, copies its saved binding out of options.txt and rebuilds the key lookup. The key and its
 * category identifier are built reflectively when the class initializes. A newer constructor that
 * takes a category object is tried first, then an older one that takes a string category. Class,
 * method and field names go through the Fabric mapping resolver when it is present; otherwise the
 * literal names are used.
 */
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
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

public class ThirdPersonClient {

    /**
     * Must initialize before CONFIG_KEY_BINDING, which reads it; if no identifier can be built,
     * the IllegalStateException fails initialization of the whole class.
     */
    private static final Object KEY_CATEGORY_ID = createIdentifier("thirdperson", "general");
    /**
     * Defaults to the unknown key, so the binding does nothing until the user assigns a key. This
     * single instance is shared by every method here.
     */
    private static final KeyMapping CONFIG_KEY_BINDING = createKeyMapping(
            "key.thirdperson.open_config",
            InputConstants.UNKNOWN.getValue(),
            KEY_CATEGORY_ID
    );

    /**
     * Order matters: the saved binding can only be applied after the key exists and is registered,
     * and resetMapping runs last so the key lookup sees the restored key.
     */
    public void onInitializeClient() {
        ThirdPersonConfig.load();
        SimpleGuiKeyBindingRegistry.register(CONFIG_KEY_BINDING);
        // The key is created after options.txt was read: take its saved binding now.
        restoreSavedBinding(Minecraft.getInstance());
        KeyMapping.resetMapping();
    }

    public void onEndClientTick(Minecraft client) {
        ThirdPersonMinecraftCompat.applyCameraDistanceAttribute(client, ThirdPersonConfig.INSTANCE.getDistance());
        // Drains every queued press; each press opens a new ConfigScreen whose parent is whatever
        // screen was open.
        while (CONFIG_KEY_BINDING.consumeClick()) {
            SimpleGuiMinecraftCompat.setScreen(client, new ConfigScreen(SimpleGuiMinecraftCompat.currentScreen(client)));
        }
    }

    /**
     * Matching is by name, not identity, so repeated calls add the key only once. Example: three
     * mappings without it give a new array of four with the config key at index 3; an empty array
     * gives one element.
     */
    public static KeyMapping[] appendTo(KeyMapping[] keyMappings) {
        for (KeyMapping keyMapping : keyMappings) {
            if (CONFIG_KEY_BINDING.getName().equals(keyMapping.getName())) {
                return keyMappings;
            }
        }

        KeyMapping[] expanded = new KeyMapping[keyMappings.length + 1];
        System.arraycopy(keyMappings, 0, expanded, 0, keyMappings.length);
        expanded[expanded.length - 1] = CONFIG_KEY_BINDING;
        return expanded;
    }

    /**
     * The first line whose name matches decides the result. A missing file, an empty or
     * unparseable value, or a read error leaves the current binding as it is.
     */
    public static void restoreSavedBinding(Minecraft client) {
        Path optionsFile = client.gameDirectory.toPath().resolve("options.txt");
        if (!Files.exists(optionsFile)) {
            return;
        }

        // The option name is "key_" followed by the mapping name, for example
        // "key_key.thirdperson.open_config".
        String optionName = "key_" + CONFIG_KEY_BINDING.getName();
        try {
            List<String> lines = Files.readAllLines(optionsFile, StandardCharsets.UTF_8);
            for (String line : lines) {
                int separatorIndex = line.indexOf(':');
                // Skips lines with no colon (-1) and lines whose name would be empty (0).
                if (separatorIndex <= 0) {
                    continue;
                }

                String loadedName = line.substring(0, separatorIndex);
                if (!optionName.equals(loadedName)) {
                    continue;
                }

                // Takes everything after the first colon, so any later colons stay part of the
                // value.
                String savedBinding = line.substring(separatorIndex + 1).trim();
                if (savedBinding.isEmpty()) {
                    return;
                }

                InputConstants.Key savedKey = parseSavedKey(savedBinding);
                if (savedKey == null) {
                    return;
                }

                applyBoundKey(CONFIG_KEY_BINDING, savedKey);
                return;
            }
        } catch (IOException ignored) {
            // The config key simply retains its current binding.
        }
    }

    /**
     * Calls InputConstants.getKey(String) under its runtime name. Any reflective failure, or a
     * result that is not a Key, yields null.
     */
    private static InputConstants.Key parseSavedKey(String saved) {
        try {
            String methodName = runtimeMethodName(
                    "com.mojang.blaze3d.platform.InputConstants",
                    "getKey",
                    "(Ljava/lang/String;)Lcom/mojang/blaze3d/platform/InputConstants$Key;"
            );
            Method getKey = InputConstants.class.getMethod(methodName, String.class);
            Object value = getKey.invoke(null, saved);
            return value instanceof InputConstants.Key key ? key : null;
        } catch (ReflectiveOperationException exception) {
            return null;
        }
    }

    /**
     * Tries setKey, then setBoundKey, and stops at the first name that resolves and invokes;
     * returns false if neither works.
     */
    private static boolean applyBoundKey(KeyMapping keyMapping, InputConstants.Key key) {
        for (String methodName : new String[] {"setKey", "setBoundKey"}) {
            try {
                String runtimeName = runtimeMethodName(
                        "net.minecraft.client.KeyMapping",
                        methodName,
                        "(Lcom/mojang/blaze3d/platform/InputConstants$Key;)V"
                );
                Method method = KeyMapping.class.getMethod(runtimeName, InputConstants.Key.class);
                method.invoke(keyMapping, key);
                return true;
            } catch (ReflectiveOperationException | LinkageError ignored) {
                // Try the next bound key setter name.
            }
        }
        return false;
    }

    public static KeyMapping configKeyBinding() {
        return CONFIG_KEY_BINDING;
    }

    /**
     * Any failure here, including a missing category class, drops to the string-category
     * constructor.
     */
    private static KeyMapping createKeyMapping(String translationKey, int defaultKey, Object categoryId) {
        try {
            Class<?> categoryType = categoryType();
            Object category = category(categoryType, categoryId);
            Constructor<KeyMapping> constructor = KeyMapping.class.getConstructor(
                    String.class,
                    InputConstants.Type.class,
                    int.class,
                    categoryType
            );
            return constructor.newInstance(translationKey, keyboardType(), defaultKey, category);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return createLegacyKeyMapping(translationKey, defaultKey, categoryId);
        }
    }

    /**
     * A failure here is rethrown as IllegalStateException; during static initialization that
     * prevents the class from loading.
     */
    private static KeyMapping createLegacyKeyMapping(String translationKey, int defaultKey, Object categoryId) {
        try {
            Constructor<KeyMapping> constructor = KeyMapping.class.getConstructor(
                    String.class,
                    InputConstants.Type.class,
                    int.class,
                    String.class
            );
            return constructor.newInstance(translationKey, keyboardType(), defaultKey, legacyCategory(categoryId));
        } catch (ReflectiveOperationException reflectiveFailure) {
            throw new IllegalStateException("Unable to create key mapping for " + translationKey, reflectiveFailure);
        }
    }

    /**
     * Uses the first static method of the category type that takes one argument accepting
     * categoryId and returns the category type. If that call fails, or no such method exists, it
     * falls back to a public constructor. Holding the Class object's monitor keeps concurrent
     * calls from interleaving.
     */
    private static Object category(Class<?> categoryType, Object categoryId) throws ReflectiveOperationException {
        synchronized (categoryType) {
            for (Method method : categoryType.getDeclaredMethods()) {
                if (!Modifier.isStatic(method.getModifiers()) || !categoryType.isAssignableFrom(method.getReturnType())
                        || method.getParameterCount() != 1 || !method.getParameterTypes()[0].isInstance(categoryId)) {
                    continue;
                }

                method.setAccessible(true);
                try {
                    return method.invoke(null, categoryId);
                } catch (ReflectiveOperationException duplicateCreation) {
                    break;
                }
            }

            // getConstructor matches the parameter type exactly, so the constructor must take the
            // identifier's runtime class.
            Constructor<?> constructor = categoryType.getConstructor(categoryId.getClass());
            return constructor.newInstance(categoryId);
        }
    }

    /**
     * Tries the two class names in order. Within each, every public static (String, String) method
     * returning that type is invoked in getMethods order, and the first non-null result is
     * returned.
     */
    private static Object createIdentifier(String namespace, String path) {
        for (String identifierClassName : new String[] {
                "net.minecraft.resources.Identifier",
                "net.minecraft.resources.ResourceLocation"
        }) {
            try {
                Class<?> identifierType = loadRuntimeClass(identifierClassName);
                for (Method method : identifierType.getMethods()) {
                    if (!Modifier.isStatic(method.getModifiers()) || !identifierType.isAssignableFrom(method.getReturnType())) {
                        continue;
                    }
                    if (!Arrays.equals(method.getParameterTypes(), new Class<?>[] {String.class, String.class})) {
                        continue;
                    }

                    Object identifier = method.invoke(null, namespace, path);
                    if (identifier != null) {
                        return identifier;
                    }
                }
            } catch (ReflectiveOperationException | LinkageError ignored) {
                // Try the next identifier class name.
            }
        }
        throw new IllegalStateException("Unable to create the Third Person key mapping category identifier.");
    }

    /**
     * The fallback name is loaded directly with Class.forName and is not passed through the
     * mapping resolver.
     */
    private static Class<?> categoryType() throws ClassNotFoundException {
        try {
            return loadRuntimeClass("net.minecraft.client.KeyMapping$Category");
        } catch (ClassNotFoundException ignored) {
            return Class.forName("net.minecraft.class_304$class_11900");
        }
    }

    /**
     * When the name cannot be loaded as given, Fabric maps it from the "named" namespace to the
     * runtime namespace and loads the result. If Fabric is absent or mapping fails, the original
     * ClassNotFoundException is rethrown.
     */
    private static Class<?> loadRuntimeClass(String namedClassName) throws ClassNotFoundException {
        try {
            return Class.forName(namedClassName);
        } catch (ClassNotFoundException namedFailure) {
            try {
                Class<?> fabricLoaderType = Class.forName("net.fabricmc.loader.api.FabricLoader");
                Class<?> resolverType = Class.forName("net.fabricmc.loader.api.MappingResolver");
                Object loader = fabricLoaderType.getMethod("getInstance").invoke(null);
                Object resolver = fabricLoaderType.getMethod("getMappingResolver").invoke(loader);
                String runtimeName = (String) resolverType.getMethod("mapClassName", String.class, String.class)
                        .invoke(resolver, "named", namedClassName);
                return Class.forName(runtimeName);
            } catch (ReflectiveOperationException | LinkageError ignored) {
                throw namedFailure;
            }
        }
    }

    /**
     * Without a usable Fabric loader, the name comes back unchanged, so the literal name is what
     * reflection looks up.
     */
    private static String runtimeMethodName(String owner, String methodName, String descriptor) {
        try {
            Object resolver = fabricMappingResolver();
            Class<?> resolverType = Class.forName("net.fabricmc.loader.api.MappingResolver");
            return (String) resolverType.getMethod("mapMethodName", String.class, String.class, String.class, String.class)
                    .invoke(resolver, "named", owner, methodName, descriptor);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return methodName;
        }
    }

    /**
     * Same fallback as runtimeMethodName, but for field names.
     */
    private static String runtimeFieldName(String owner, String fieldName, String descriptor) {
        try {
            Object resolver = fabricMappingResolver();
            Class<?> resolverType = Class.forName("net.fabricmc.loader.api.MappingResolver");
            return (String) resolverType.getMethod("mapFieldName", String.class, String.class, String.class, String.class)
                    .invoke(resolver, "named", owner, fieldName, descriptor);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return fieldName;
        }
    }

    private static Object fabricMappingResolver() throws ReflectiveOperationException {
        Class<?> fabricLoaderType = Class.forName("net.fabricmc.loader.api.FabricLoader");
        Object loader = fabricLoaderType.getMethod("getInstance").invoke(null);
        return fabricLoaderType.getMethod("getMappingResolver").invoke(loader);
    }

    /**
     * Example: an identifier that prints as thirdperson:general becomes
     * "key.categories.thirdperson.general".
     */
    private static String legacyCategory(Object categoryId) {
        return "key.categories." + categoryId.toString().replace(':', '.');
    }

    private static InputConstants.Type keyboardType() {
        Class<?> typeClass = InputConstants.Type.class;
        String typeName = "com.mojang.blaze3d.platform.InputConstants$Type";
        String typeDescriptor = "Lcom/mojang/blaze3d/platform/InputConstants$Type;";
        // KEYBOARD is tried before KEYSYM; the first field holding a Type wins. The exception
        // below fails static initialization, because it is called while the key is created.
        for (String fieldName : new String[] {"KEYBOARD", "KEYSYM"}) {
            try {
                String runtimeName = runtimeFieldName(typeName, fieldName, typeDescriptor);
                Object value = typeClass.getField(runtimeName).get(null);
                if (value instanceof InputConstants.Type type) {
                    return type;
                }
            } catch (ReflectiveOperationException | LinkageError ignored) {
                // Try the next keyboard type field name.
            }
        }
        throw new IllegalStateException("Unable to resolve the keyboard input type.");
    }
}
