/*
 * Keeps a name-keyed set of mod key mappings in first-registration order and merges it into
 * Minecraft's own key-mapping array through appendTo. Every public entry point is synchronized on
 * the class, so registering, merging and restoring do not interleave. When a mapping is registered
 * or merged, ensureCategoryOrder uses reflection to find the static category order map on
 * KeyMapping and, if the mapping's category is new, appends that category after the existing ones.
 * restoreSavedBindings reads the game's options file and sets each registered mapping's key from
 * its saved line.
 */
package JP.BrileTec.simpleguiapi.api;

import com.mojang.blaze3d.platform.InputConstants;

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

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/**
 * Registers mod-provided key bindings so they can be appended to Minecraft's
 * key-binding list in a stable registration order.
 */
public final class SimpleGuiKeyBindingRegistry {
    /**
     * Keyed by getName; insertion order is the order in which mod mappings are appended.
     */
    private static final Map<String, KeyMapping> REGISTERED = new LinkedHashMap<>();
    private static final String LEGACY_MISC_CATEGORY = "key.categories.misc";

    private SimpleGuiKeyBindingRegistry() {
    }

    public static synchronized void register(KeyMapping keyMapping) {
        if (keyMapping == null) {
            return;
        }
        ensureCategoryOrder(keyMapping);
        // The first mapping with a given name wins and later ones with that name are dropped,
        // though their category is still added to the order map.
        REGISTERED.putIfAbsent(keyMapping.getName(), keyMapping);
    }

    public static synchronized void registerAll(KeyMapping... keyMappings) {
        if (keyMappings == null) {
            return;
        }
        for (KeyMapping keyMapping : keyMappings) {
            register(keyMapping);
        }
    }

    public static synchronized void registerAll(Iterable<KeyMapping> keyMappings) {
        if (keyMappings == null) {
            return;
        }
        for (KeyMapping keyMapping : keyMappings) {
            register(keyMapping);
        }
    }

    /**
     * Base mappings come first in array order, followed by registered ones whose names are not
     * already present. Example: base [a, b] and registered [b2 named b, c] give [a, b, c], keeping
     * the base b. A name repeated inside the base array keeps its first position but holds the
     * later mapping. A null array or null element makes List.of throw NullPointerException.
     */
    public static synchronized KeyMapping[] appendTo(KeyMapping[] baseKeyMappings) {
        List<KeyMapping> combined = new ArrayList<>(List.of(baseKeyMappings));
        Map<String, KeyMapping> orderedBindings = new LinkedHashMap<>();
        for (KeyMapping keyMapping : combined) {
            ensureCategoryOrder(keyMapping);
            orderedBindings.put(keyMapping.getName(), keyMapping);
        }
        for (KeyMapping keyMapping : REGISTERED.values()) {
            ensureCategoryOrder(keyMapping);
            orderedBindings.putIfAbsent(keyMapping.getName(), keyMapping);
        }
        return orderedBindings.values().toArray(KeyMapping[]::new);
    }

    /**
     * Reapplies the key bindings saved in {@code options.txt} to the registered
     * bindings.
     */
    public static synchronized void restoreSavedBindings(Minecraft minecraft) {
        // Nothing happens without a client or without registered mappings; a missing options file
        // also leaves every key unchanged.
        if (minecraft == null || REGISTERED.isEmpty()) {
            return;
        }
        Path optionsFile = minecraft.gameDirectory.toPath().resolve("options.txt");
        if (!Files.exists(optionsFile)) {
            return;
        }

        // Option lines are named key_ followed by the mapping name; on a clash the merge keeps the
        // first mapping.
        Map<String, KeyMapping> bindingsByOptionKey = Arrays.stream(snapshot())
                .collect(Collectors.toMap(
                        keyMapping -> "key_" + keyMapping.getName(),
                        Function.identity(),
                        (first, second) -> first
                ));

        try {
            for (String line : Files.readAllLines(optionsFile, StandardCharsets.UTF_8)) {
                // Each line is split at its first colon, so key_foo:bar looks up key_foo and
                // passes bar to InputConstants.getKey. Lines with no colon, or with a colon at
                // position 0, are skipped.
                int separator = line.indexOf(':');
                if (separator <= 0) {
                    continue;
                }
                KeyMapping keyMapping = bindingsByOptionKey.get(line.substring(0, separator));
                if (keyMapping == null) {
                    continue;
                }
                String keyName = line.substring(separator + 1).trim();
                if (keyName.isEmpty()) {
                    continue;
                }
                try {
                    // A key name that InputConstants rejects leaves that mapping unchanged. An I/O
                    // failure ends the pass silently and keeps the keys already set.
                    keyMapping.setKey(InputConstants.getKey(keyName));
                } catch (IllegalArgumentException ignored) {
                }
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Copies the values into an array for the stream in restoreSavedBindings.
     */
    private static synchronized KeyMapping[] snapshot() {
        return REGISTERED.values().toArray(KeyMapping[]::new);
    }

    private static void ensureCategoryOrder(KeyMapping keyMapping) {
        String category = getLegacyCategoryKey(keyMapping);
        // A mapping whose category cannot be read as a String, or is blank, leaves the order map
        // untouched.
        if (category == null || category.isBlank()) {
            return;
        }
        Map<String, Integer> orderMap = getLegacyCategoryOrderMap();
        // Known categories keep their existing order, and nothing is done when no order map is
        // found.
        if (orderMap == null || orderMap.containsKey(category)) {
            return;
        }
        // New categories sort after every known one and after misc. Example: with orders {movement
        // 1, misc 7}, nextOrder is 8 and the new category gets max(8, 8) = 8; the next new
        // category then gets 9.
        Integer miscOrder = orderMap.get(LEGACY_MISC_CATEGORY);
        int nextOrder = orderMap.values().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
        orderMap.put(category, miscOrder == null ? nextOrder : Math.max(miscOrder + 1, nextOrder));
    }

    private static String getLegacyCategoryKey(KeyMapping keyMapping) {
        // Tries each name as a public no-argument method returning String. The first that succeeds
        // gives the category, and any reflection failure moves on to the next name.
        for (String methodName : List.of("getCategory", "method_1423")) {
            try {
                Method method = KeyMapping.class.getMethod(methodName);
                if (method.getParameterCount() != 0 || method.getReturnType() != String.class) {
                    continue;
                }
                method.setAccessible(true);
                return (String) method.invoke(keyMapping);
            } catch (ReflectiveOperationException | LinkageError ignored) {
            }
        }
        return null;
    }

    private static Map<String, Integer> getLegacyCategoryOrderMap() {
        // The named fields are tried first, and a field is used only if it holds a map that passes
        // looksLikeLegacyCategoryOrderMap.
        for (String fieldName : List.of("CATEGORY_ORDER_MAP", "field_1656")) {
            try {
                Field field = KeyMapping.class.getDeclaredField(fieldName);
                field.setAccessible(true);
                Object value = field.get(null);
                if (!(value instanceof Map<?, ?> map) || !looksLikeLegacyCategoryOrderMap(map)) {
                    continue;
                }
                @SuppressWarnings("unchecked")
                Map<String, Integer> orderMap = (Map<String, Integer>) value;
                return orderMap;
            } catch (ReflectiveOperationException | LinkageError ignored) {
            }
        }
        // As a fallback, scans every declared Map-typed field and returns the first whose static
        // value passes the same check.
        for (Field field : KeyMapping.class.getDeclaredFields()) {
            if (!Map.class.isAssignableFrom(field.getType())) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object value = field.get(null);
                if (!(value instanceof Map<?, ?> map) || !looksLikeLegacyCategoryOrderMap(map)) {
                    continue;
                }
                @SuppressWarnings("unchecked")
                Map<String, Integer> orderMap = (Map<String, Integer>) value;
                return orderMap;
            } catch (ReflectiveOperationException | LinkageError ignored) {
            }
        }
        return null;
    }

    private static boolean looksLikeLegacyCategoryOrderMap(Map<?, ?> map) {
        // Accepts a map only when it has both the movement and misc category keys and every value
        // is an Integer, so the later unchecked cast and integer puts stay consistent.
        return map.containsKey("key.categories.movement")
                && map.containsKey(LEGACY_MISC_CATEGORY)
                && map.values().stream().allMatch(Integer.class::isInstance);
    }
}
