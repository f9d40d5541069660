/*
 * Keeps a process-wide, insertion-ordered set of bindings, keyed by the string from method_1431,
 * that other code adds through the register methods. appendTo merges them after a caller's array,
 * and restoreSavedBindings reapplies values stored in options.txt to the registered bindings.
 * Every public method locks the class monitor, so registering, merging and restoring never
 * interleave.
 */
package JP.BrileTec.simpleguiapi.api;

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

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

/**
 * Tracks custom key bindings registered by other mods.
 *
 * <p>Bindings are keyed by their translation key; the first registration wins.</p>
 */
@Environment(EnvType.CLIENT)
public final class SimpleGuiKeyBindingRegistry {
	/**
	 * Insertion order lets appendTo add registered bindings in the order they arrived; putIfAbsent
	 * in register makes the first binding for a key win.
	 */
	private static final Map<String, class_304> REGISTERED = new LinkedHashMap<>();

	private SimpleGuiKeyBindingRegistry() {}

	public static synchronized void register(class_304 keyBinding) {
		if (keyBinding == null) {
			return;
		}

		REGISTERED.putIfAbsent(keyBinding.method_1431(), keyBinding);
	}

	public static synchronized void registerAll(class_304... keyBindings) {
		if (keyBindings == null || keyBindings.length == 0) {
			return;
		}

		for (class_304 keyBinding : keyBindings) {
			register(keyBinding);
		}
	}

	public static synchronized void registerAll(Iterable<class_304> keyBindings) {
		if (keyBindings == null) {
			return;
		}

		for (class_304 keyBinding : keyBindings) {
			register(keyBinding);
		}
	}

	/**
	 * Entries already in existing come first and keep their positions; a later one with the same
	 * key replaces the earlier value in place. Registered bindings are added only for keys not yet
	 * present. With existing [A(k1), B(k2)] and registered [C(k2), D(k3)], the result is [A, B,
	 * D]. existing must be non-null and hold no nulls, because List.of rejects them.
	 */
	public static synchronized class_304[] appendTo(class_304[] existing) {
		List<class_304> merged = new ArrayList<>(List.of(existing));
		Map<String, class_304> byName = new LinkedHashMap<>();

		for (class_304 key : merged) {
			byName.put(key.method_1431(), key);
		}

		for (class_304 key : REGISTERED.values()) {
			byName.putIfAbsent(key.method_1431(), key);
		}

		return byName.values().toArray(class_304[]::new);
	}

	/**
	 * Restores registered key bindings from the values saved in options.txt.
	 */
	public static synchronized void restoreSavedBindings(class_310 client) {
		if (REGISTERED.isEmpty() || client == null) {
			return;
		}

		Path optionsPath = client.field_1697.toPath().resolve("options.txt");
		if (!Files.exists(optionsPath)) {
			return;
		}

		Map<String, class_304> optionKeyToBinding = Arrays.stream(snapshot())
				.collect(Collectors.toMap(
						entry -> "key_" + entry.method_1431(),
						Function.identity(),
						(left, right) -> left
				));

		try {
			for (String line : Files.readAllLines(optionsPath, StandardCharsets.UTF_8)) {
				// Splits at the first colon, and a line with no colon or starting with one is
				// skipped. A line such as key_x:v is looked up as key_x, which matches a
				// registered binding whose key is x.
				int separator = line.indexOf(':');
				if (separator <= 0) {
					continue;
				}

				class_304 binding = optionKeyToBinding.get(line.substring(0, separator));
				if (binding == null) {
					continue;
				}

				String savedValue = line.substring(separator + 1).trim();
				if (savedValue.isEmpty()) {
					continue;
				}

				try {
					binding.method_1422(class_3675.method_15981(savedValue));
				} catch (IllegalArgumentException ignored) {
					// Keep the current binding when the saved key is unknown.
				}
			}
		} catch (IOException ignored) {
			// Unreadable options leave the bindings unchanged.
		}
	}

	private static synchronized class_304[] snapshot() {
		return REGISTERED.values().toArray(class_304[]::new);
	}
}
