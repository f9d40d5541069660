/*
 * Keeps one process-wide set of key mappings, looked up by mapping name, that callers register
 * before the lists are used. appendTo merges this set into a caller's key array, and
 * restoreSavedBindings reloads saved keys for these mappings from the game's options.txt. The map
 * is a LinkedHashMap, so merged output follows registration order. Every public method is static
 * synchronized and shares the class lock. Both consumers see only what has been registered by the
 * time they are called.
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
    private static final Map<String, KeyMapping> REGISTERED = new LinkedHashMap<>();

    private SimpleGuiKeyBindingRegistry() {}

    public static synchronized void register(KeyMapping keyBinding) {
        if (keyBinding == null) {
            return;
        }

        // putIfAbsent keeps the first mapping seen for each name, so a later mapping with the same
        // name is silently ignored.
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

    // Returns the existing key array plus registered bindings whose names are not already present.
    public static synchronized KeyMapping[] appendTo(KeyMapping[] existing) {
        // List.of throws NullPointerException if existing is null or holds a null element.
        // Mappings already in existing keep their place, and registered names that are not yet
        // present follow them. Example: existing [a, b] plus registered [b2, c] with b2 named like
        // b gives [a, b, c].
        List<KeyMapping> merged = new ArrayList<>(List.of(existing));
        Map<String, KeyMapping> byName = new LinkedHashMap<>();

        for (KeyMapping keyMapping : merged) {
            byName.put(keyMapping.getName(), keyMapping);
        }

        for (KeyMapping keyMapping : REGISTERED.values()) {
            byName.putIfAbsent(keyMapping.getName(), keyMapping);
        }

        return byName.values().toArray(KeyMapping[]::new);
    }

    // Applies saved bindings from options.txt to registered controls without writing the file.
    public static synchronized void restoreSavedBindings(Minecraft client) {
        if (REGISTERED.isEmpty() || client == null) {
            return;
        }

        Path optionsPath = client.gameDirectory.toPath().resolve("options.txt");
        if (!Files.exists(optionsPath)) {
            return;
        }

        // Option names in options.txt are "key_" plus the mapping name. The map is built from a
        // snapshot copy, and the merge function keeps the first mapping on a collision.
        Map<String, KeyMapping> optionKeyToBinding = Arrays.stream(snapshot())
            .collect(Collectors.toMap(binding -> "key_" + binding.getName(), Function.identity(), (left, right) -> left));

        try {
            for (String line : Files.readAllLines(optionsPath, StandardCharsets.UTF_8)) {
                int separator = line.indexOf(':');
                // A separator of -1 (no colon) or 0 (empty option name) skips the line. Only the
                // first colon splits it, so "key_x:y" gives the option "key_x" and the value "y".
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
                    // If the lookup throws IllegalArgumentException for a saved value, that
                    // binding keeps its current key. An IOException while reading stops the whole
                    // pass, and bindings already set stay set.
                    binding.setKey(InputConstants.getKey(savedValue));
                } catch (IllegalArgumentException ignored) {
                }
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Called from inside restoreSavedBindings while the class lock is already held; Java locks are
     * reentrant, so this does not block.
     */
    private static synchronized KeyMapping[] snapshot() {
        return REGISTERED.values().toArray(KeyMapping[]::new);
    }
}
