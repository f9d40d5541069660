/*
 * Collects key mappings in an insertion-ordered map keyed by mapping name, where the first
 * registration of a name wins, and merges them behind an existing array through appendTo. Before a
 * mapping is stored or merged, its category is added to the KeyMapping category order map, which
 * is located by reflection, if it is missing there. restoreSavedBindings reads options.txt from
 * the game directory and re-applies the saved key of each registered mapping. Every method that
 * touches REGISTERED is synchronized on the class.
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
 * Holds key mappings registered through Simple GUI API, keyed by mapping name.
 */
public final class SimpleGuiKeyBindingRegistry {
  /**
   * The LinkedHashMap keeps registration order, and appendTo preserves that order when it adds
   * these mappings after the existing ones.
   */
  private static final Map<String, KeyMapping> REGISTERED = new LinkedHashMap<>();
  private static final String LEGACY_MISC_CATEGORY = "key.categories.misc";

  private SimpleGuiKeyBindingRegistry() {
  }

  public static synchronized void register(KeyMapping keyBinding) {
    if (keyBinding == null) {
      return;
    }
    ensureCategoryOrder(keyBinding);
    // A later mapping with an already registered name is dropped, although its category was still
    // ordered on the line above.
    REGISTERED.putIfAbsent(keyBinding.getName(), keyBinding);
  }

  public static synchronized void registerAll(KeyMapping... keyBindings) {
    if (keyBindings == null || keyBindings.length == 0) {
      return;
    }
    for (KeyMapping keyBinding : keyBindings) {
      register(keyBinding);
    }
  }

  public static synchronized void registerAll(Iterable<KeyMapping> keyBindings) {
    if (keyBindings == null) {
      return;
    }
    for (KeyMapping keyBinding : keyBindings) {
      register(keyBinding);
    }
  }

  public static synchronized KeyMapping[] appendTo(KeyMapping[] existing) {
    // List.of throws NullPointerException for a null array or for a null element in it.
    List<KeyMapping> merged = new ArrayList<>(List.of(existing));
    Map<String, KeyMapping> byName = new LinkedHashMap<>();
    for (KeyMapping key : merged) {
      ensureCategoryOrder(key);
      // Duplicate names inside the existing array keep the first position but take the later
      // mapping as their value.
      byName.put(key.getName(), key);
    }
    for (KeyMapping key : REGISTERED.values()) {
      ensureCategoryOrder(key);
      // Existing mappings win name clashes, and registered ones are appended after them. For
      // example, existing [a, b] and registered [b, c] give [a, b from existing, c].
      byName.putIfAbsent(key.getName(), key);
    }
    return byName.values().toArray(KeyMapping[]::new);
  }

  /**
   * Re-applies the saved keys of registered mappings from {@code options.txt}.
   */
  public static synchronized void restoreSavedBindings(Minecraft client) {
    if (REGISTERED.isEmpty() || client == null) {
      return;
    }
    Path optionsPath = client.gameDirectory.toPath().resolve("options.txt");
    if (!Files.exists(optionsPath)) {
      return;
    }
    // Each map key is "key_" plus the mapping name, which is the form the lines in options.txt
    // take before the colon. The merge function keeps the first mapping if two produce the same
    // key.
    Map<String, KeyMapping> optionKeyToBinding = Arrays.stream(snapshot())
        .collect(Collectors.toMap(mapping -> "key_" + mapping.getName(), Function.identity(), (left, right) -> left));
    try {
      for (String line : Files.readAllLines(optionsPath, StandardCharsets.UTF_8)) {
        // A separator at or below zero skips lines with no colon and lines that start with one.
        // When a key appears on more than one line, the last line applies, because each match
        // calls setKey again.
        int separator = line.indexOf(':');
        if (separator <= 0) {
          continue;
        }
        KeyMapping binding = optionKeyToBinding.get(line.substring(0, separator));
        if (binding == null) {
          continue;
        }
        String savedValue = line.substring(separator + 1).trim();
        if (savedValue.isEmpty()) {
          continue;
        }
        try {
          binding.setKey(InputConstants.getKey(savedValue));
        } catch (IllegalArgumentException ignored) {
          // Invalid saved values are skipped.
        }
      }
    } catch (IOException ignored) {
      // Unreadable options leave the current keys unchanged.
    }
  }

  /**
   * Copies the values into an array so the stream in restoreSavedBindings does not iterate the
   * live map.
   */
  private static synchronized KeyMapping[] snapshot() {
    return REGISTERED.values().toArray(KeyMapping[]::new);
  }

  /**
   * Adds a legacy category missing from the category order map, placing it right after the misc
   * category, or after the highest known order if misc is absent.
   */
  private static void ensureCategoryOrder(KeyMapping keyBinding) {
    String category = getLegacyCategoryKey(keyBinding);
    if (category == null || category.isBlank()) {
      return;
    }
    Map<String, Integer> order = getLegacyCategoryOrderMap();
    if (order == null || order.containsKey(category)) {
      return;
    }
    Integer miscOrder = order.get(LEGACY_MISC_CATEGORY);
    int fallbackOrder = order.values().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
    // For example, with misc at 7 and a highest order of 9, the fallback is 10 and the category
    // gets max(8, 10) = 10. With misc at 9 as the highest order, it gets max(10, 10) = 10.
    order.put(category, miscOrder == null ? fallbackOrder : Math.max(miscOrder + 1, fallbackOrder));
  }

  /**
   * Tries the public no-argument methods getCategory and then method_1423, accepting only a String
   * return type. Any reflective failure moves on to the next name, and a null result makes
   * ensureCategoryOrder do nothing.
   */
  private static String getLegacyCategoryKey(KeyMapping keyBinding) {
    for (String methodName : List.of("getCategory", "method_1423")) {
      try {
        Method method = KeyMapping.class.getMethod(methodName);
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
    // Checks the two named static fields first, then every declared field whose type is a Map. The
    // first value that passes looksLikeLegacyCategoryOrderMap is returned.
    for (String fieldName : List.of("CATEGORY_ORDER_MAP", "field_1656")) {
      try {
        Field field = KeyMapping.class.getDeclaredField(fieldName);
        field.setAccessible(true);
        Object value = field.get(null);
        if (value instanceof Map<?, ?> map && looksLikeLegacyCategoryOrderMap(map)) {
          return (Map<String, Integer>) map;
        }
      } catch (ReflectiveOperationException | LinkageError ignored) {
      }
    }
    for (Field field : KeyMapping.class.getDeclaredFields()) {
      if (!Map.class.isAssignableFrom(field.getType())) {
        continue;
      }
      try {
        field.setAccessible(true);
        Object value = field.get(null);
        if (value instanceof Map<?, ?> map && looksLikeLegacyCategoryOrderMap(map)) {
          return (Map<String, Integer>) map;
        }
      } catch (ReflectiveOperationException | LinkageError ignored) {
      }
    }
    return null;
  }

  /**
   * The map is identified by its content rather than its field name: it must hold the movement and
   * misc category keys, and all of its values must be Integer.
   */
  private static boolean looksLikeLegacyCategoryOrderMap(Map<?, ?> map) {
    return map.containsKey("key.categories.movement")
        && map.containsKey(LEGACY_MISC_CATEGORY)
        && map.values().stream().allMatch(Integer.class::isInstance);
  }
}
