package JP.BrileTec.simpleguiapi.api;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

/**
 * Registers key bindings while tolerating different Minecraft mappings for the
 * key-binding array and legacy category order map.
 */
@Environment(EnvType.CLIENT)
public final class SimpleGuiKeyBindingRegistry {
    /** Key bindings from all registration calls, keyed by binding id in registration order. */
    private static final Map<String, class_304> REGISTERED = new LinkedHashMap<>();

    /** Legacy category key used as a fallback position for modded categories. */
    private static final String LEGACY_MISC_CATEGORY = "key.categories.misc";

    private SimpleGuiKeyBindingRegistry() {
    }

    /**
     * Adds one key binding to the registry if it is not already present.
     *
     * @param keyBinding binding to register
     */
    public static synchronized void register(class_304 keyBinding) {
        if (keyBinding == null) {
            return;
        }
        ensureCategoryOrder(keyBinding);
        // The first binding registered for an id wins, and later ones with the same id are
        // dropped. The category is still ensured above even for a duplicate.
        REGISTERED.putIfAbsent(keyBinding.method_1431(), keyBinding);
    }

    /**
     * Adds multiple key bindings, ignoring duplicate binding ids.
     *
     * @param keyBindings bindings to register
     */
    public static synchronized void registerAll(class_304... keyBindings) {
        // Each element goes through register, so null elements are skipped one by one.
        if (keyBindings == null || keyBindings.length == 0) {
            return;
        }
        for (class_304 keyBinding : keyBindings) {
            register(keyBinding);
        }
    }

    /**
     * Adds multiple key bindings, ignoring duplicate binding ids.
     *
     * @param keyBindings bindings to register
     */
    public static synchronized void registerAll(Iterable<class_304> keyBindings) {
        if (keyBindings == null) {
            return;
        }
        for (class_304 keyBinding : keyBindings) {
            register(keyBinding);
        }
    }

    /**
     * Appends registered bindings to an existing key-binding array without
     * overriding bindings that already provide the same id.
     *
     * @param original original binding array
     * @return array containing original and registered bindings
     */
    public static synchronized class_304[] appendTo(class_304[] original) {
        // original must be non-null and hold no nulls, because List.of rejects both.
        List<class_304> merged = new ArrayList<>(List.of(original));
        Map<String, class_304> registeredById = new LinkedHashMap<>();
        // Existing bindings go in first, so they keep their ids and their order. Registered
        // bindings can only add ids that are not already there. For example, original [a, b] plus
        // registered [b', c] gives [a, b, c].
        for (class_304 existing : merged) {
            // Categories of existing bindings are ensured too, so a lookup that failed at register
            // time gets another try here.
            ensureCategoryOrder(existing);
            registeredById.put(existing.method_1431(), existing);
        }
        for (class_304 keyBinding : REGISTERED.values()) {
            ensureCategoryOrder(keyBinding);
            registeredById.putIfAbsent(keyBinding.method_1431(), keyBinding);
        }
        return registeredById.values().toArray(class_304[]::new);
    }

    /**
     * Restores saved key values after appended bindings are created by Minecraft.
     * Unknown or malformed values are ignored.
     *
     * @param minecraftClient Minecraft client instance
     */
    public static synchronized void restoreSavedBindings(class_310 minecraftClient) {
        // Nothing was added through this registry, so there is nothing to restore.
        if (REGISTERED.isEmpty() || minecraftClient == null) {
            return;
        }
        Path optionsPath = minecraftClient.field_1697.toPath().resolve("options.txt");
        if (!Files.exists(optionsPath)) {
            return;
        }
        // Ids get the "key_" prefix that the options.txt lines use. The merge function keeps the
        // first binding if two ids ever collide.
        Map<String, class_304> keyById = Arrays.stream(snapshot()).collect(Collectors.toMap(
            keyBinding -> "key_" + keyBinding.method_1431(),
            Function.identity(),
            (first, second) -> first));
        try {
            // An I/O failure stops the whole restore silently, and bindings not reached yet keep
            // their current values.
            for (String line : Files.readAllLines(optionsPath, StandardCharsets.UTF_8)) {
                // The split is at the first colon, so the value may itself contain colons. A line
                // with no colon, or one starting with a colon, is skipped.
                int separator = line.indexOf(':');
                if (separator <= 0) {
                    continue;
                }
                class_304 keyBinding = keyById.get(line.substring(0, separator));
                if (keyBinding == null) {
                    continue;
                }
                String translationKey = line.substring(separator + 1).trim();
                if (translationKey.isEmpty()) {
                    continue;
                }
                try {
                    // A value that method_15981 rejects leaves that binding unchanged and moves on
                    // to the next line.
                    keyBinding.method_1422(class_3675.method_15981(translationKey));
                } catch (IllegalArgumentException ignored) {
                }
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Creates a snapshot of the registered bindings while holding the registry lock.
     *
     * @return array containing all registered bindings
     */
    private static synchronized class_304[] snapshot() {
        return REGISTERED.values().toArray(class_304[]::new);
    }

    /**
     * Adds missing custom categories to Minecraft's reflected category-order map.
     * The exact mapping changes across Minecraft versions, so lookup failures are
     * tolerated and retried when the next binding is registered.
     */
    private static void ensureCategoryOrder(class_304 keyBinding) {
        // No category means no order entry is needed. This happens when neither reflective getter
        // exists.
        String category = getLegacyCategoryKey(keyBinding);
        if (category == null || category.isBlank()) {
            return;
        }
        Map<String, Integer> categories = getLegacyCategoryOrderMap();
        if (categories == null || categories.containsKey(category)) {
            return;
        }
        Integer misc = categories.get(LEGACY_MISC_CATEGORY);
        // A new category goes after every known one. For example, with misc at 5 and the highest
        // value at 7, it gets max(6, 8) = 8.
        int next = categories.values().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
        categories.put(category, misc == null ? next : Math.max(misc + 1, next));
    }

    private static String getLegacyCategoryKey(class_304 keyBinding) {
        // The names are tried in order. The first public no-arg method returning String is used.
        for (String methodName : List.of("getCategory", "method_1423")) {
            try {
                Method method = class_304.class.getMethod(methodName);
                // A same-named method with a different signature is skipped rather than invoked.
                if (method.getParameterCount() != 0 || method.getReturnType() != String.class) {
                    continue;
                }
                method.setAccessible(true);
                return (String) method.invoke(keyBinding);
            } catch (ReflectiveOperationException | LinkageError ignored) {
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Integer> getLegacyCategoryOrderMap() {
        // The named fields are tried first. The scan below is only a fallback when neither name
        // matches.
        for (String fieldName : List.of("CATEGORY_ORDER_MAP", "field_1656")) {
            try {
                Field field = class_304.class.getDeclaredField(fieldName);
                field.setAccessible(true);
                Object value = field.get(null);
                if (value instanceof Map<?, ?> candidate && looksLikeLegacyCategoryOrderMap(candidate)) {
                    return (Map<String, Integer>) candidate;
                }
            } catch (ReflectiveOperationException | LinkageError ignored) {
            }
        }
        // Any Map-typed field is accepted only if its contents pass the shape check below.
        for (Field field : class_304.class.getDeclaredFields()) {
            if (Map.class.isAssignableFrom(field.getType())) {
                try {
                    field.setAccessible(true);
                    Object value = field.get(null);
                    if (value instanceof Map<?, ?> candidate && looksLikeLegacyCategoryOrderMap(candidate)) {
                        return (Map<String, Integer>) candidate;
                    }
                } catch (ReflectiveOperationException | LinkageError ignored) {
                }
            }
        }
        return null;
    }

    private static boolean looksLikeLegacyCategoryOrderMap(Map<?, ?> candidate) {
        // The map must hold both known vanilla category keys and only Integer values. This keeps
        // an unrelated map from being written to.
        return candidate.containsKey("key.categories.movement")
            && candidate.containsKey(LEGACY_MISC_CATEGORY)
            && candidate.values().stream().allMatch(Integer.class::isInstance);
    }
}
