/*
 * Keeps a process-wide, name-keyed list of key mappings that other code registers. It merges them
 * into a base array of mappings and reloads their saved keys from the game's options file. Every
 * public method synchronizes on the class, so registration and reads of the shared map never
 * interleave. The first mapping registered under a name is kept, and later ones with that name are
 * dropped.
 */
package JP.BrileTec.simpleguiapi.api;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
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

public final class SimpleGuiKeyBindingRegistry {
    /**
     * Insertion order is kept, so appendTo and snapshot return mappings in the order their names
     * were first registered.
     */
    private static final Map<String, KeyMapping> REGISTERED = new LinkedHashMap<>();

    private SimpleGuiKeyBindingRegistry() {
    }

    public static synchronized void register(KeyMapping mapping) {
        if (mapping == null) {
            return;
        }
        REGISTERED.putIfAbsent(mapping.getName(), mapping);
    }

    public static synchronized void registerAll(KeyMapping... mappings) {
        if (mappings == null || mappings.length == 0) {
            return;
        }
        for (KeyMapping mapping : mappings) {
            register(mapping);
        }
    }

    public static synchronized void registerAll(Iterable<KeyMapping> mappings) {
        if (mappings == null) {
            return;
        }
        for (KeyMapping mapping : mappings) {
            register(mapping);
        }
    }

    /**
     * Entries from base come first and win on name clashes; registered mappings are added only for
     * names base lacks. For example, base [a, b] with registered [b', c] gives [a, b, c]. A name
     * repeated within base keeps the last mapping, at the first one's position. base must not be
     * null or hold nulls, since List.of rejects them.
     */
    public static synchronized KeyMapping[] appendTo(KeyMapping[] base) {
        List<KeyMapping> merged = new ArrayList<>(List.of(base));
        Map<String, KeyMapping> map = new LinkedHashMap<>();
        for (KeyMapping mapping : merged) {
            map.put(mapping.getName(), mapping);
        }
        for (KeyMapping mapping : REGISTERED.values()) {
            map.putIfAbsent(mapping.getName(), mapping);
        }
        return map.values().toArray(KeyMapping[]::new);
    }

    public static synchronized void restoreSavedBindings(Minecraft minecraft) {
        if (REGISTERED.isEmpty() || minecraft == null) {
            return;
        }

        Path optionsFile = minecraft.gameDirectory.toPath().resolve("options.txt");
        if (!Files.exists(optionsFile)) {
            return;
        }

        // The options file stores each binding as a line "key_<name>:<value>", so names get the
        // same prefix in order to match line keys. The merge function never fires, because
        // REGISTERED already holds one mapping per name.
        Map<String, KeyMapping> byOptionKey = Arrays.stream(snapshot())
                .collect(Collectors.toMap(mapping -> "key_" + mapping.getName(), Function.identity(), (first, second) -> first));

        List<String> lines;
        try {
            lines = Files.readAllLines(optionsFile, StandardCharsets.UTF_8);
        } catch (IOException ignored) {
            return;
        }

        for (String line : lines) {
            int separator = line.indexOf(':');
            // A line with no colon, or with a colon in first place, has no option key and is
            // skipped.
            if (separator <= 0) {
                continue;
            }

            String optionKey = line.substring(0, separator);
            KeyMapping mapping = byOptionKey.get(optionKey);
            if (mapping == null) {
                continue;
            }

            // An empty value is skipped, so that line leaves the mapping's current key unchanged.
            String value = line.substring(separator + 1).trim();
            if (value.isEmpty()) {
                continue;
            }

            try {
                mapping.setKey(InputConstants.getKey(value));
            } catch (IllegalArgumentException ignored) {
                // Ignore unknown key names from options file.
            }
        }
    }

    private static synchronized KeyMapping[] snapshot() {
        return REGISTERED.values().toArray(KeyMapping[]::new);
    }
}
