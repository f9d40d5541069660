/*
 * Collects extra class_304 bindings in a map keyed by the string from method_1431, keeping only
 * the first binding for each key. appendTo merges them after a base array without repeating a key.
 * restoreSavedBindings reads options.txt and applies each saved value to the matching registered
 * binding. Every method is synchronized on the class, so the shared map is only read or changed
 * while that lock is held.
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
 * mod 側で追加したキーバインドを、設定画面 Controls タブへ反映するための登録箱。
 */
@Environment(EnvType.CLIENT)
public final class SimpleGuiKeyBindingRegistry {
    /**
     * A LinkedHashMap, so appendTo adds the extra bindings in the order they were first
     * registered.
     */
    private static final Map<String, class_304> REGISTERED = new LinkedHashMap<>();

    private SimpleGuiKeyBindingRegistry() {
    }

    /**
     * 設定画面の Controls タブへ表示したいキーバインドを登録する。
     * 同じ translation key の本体を再登録しても重複表示されない。
     */
    public static synchronized void register(class_304 keyBinding) {
        if (keyBinding == null) {
            return;
        }
        // With putIfAbsent, a later binding under the same method_1431 key is dropped and does not
        // replace the first one.
        REGISTERED.putIfAbsent(keyBinding.method_1431(), keyBinding);
    }

    public static synchronized void registerAll(class_304... keyBindings) {
        // A null or empty array is ignored, and register skips any null elements inside it.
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
     * 本体 keysAll の後ろへ拡張キーバインドを追記する。
     */
    public static synchronized class_304[] appendTo(class_304[] base) {
        // List.of throws NullPointerException on a null array or a null element, so base and all
        // its elements must be non-null.
        List<class_304> all = new ArrayList<>(List.of(base));
        Map<String, class_304> merged = new LinkedHashMap<>();
        // 本体設定画面の並び順を維持する。
        for (class_304 keyBinding : all) {
            // Duplicate keys in base keep the position of the first one but take the later value:
            // base [a, b, a2], where a and a2 share a key, gives [a2, b].
            merged.put(keyBinding.method_1431(), keyBinding);
        }
        // 未登録で拡張 mod 側が宣言したものだけ後ろへ追加する。
        for (class_304 keyBinding : REGISTERED.values()) {
            // Example: base keys [x, y] and registered keys [y, z] give [x, y, z], with the base
            // binding kept for y.
            merged.putIfAbsent(keyBinding.method_1431(), keyBinding);
        }
        return merged.values().toArray(class_304[]::new);
    }

    public static synchronized void restoreSavedBindings(class_310 client) {
        if (REGISTERED.isEmpty() || client == null) {
            return;
        }
        // options.txt is looked up in the directory given by client.field_1697.
        Path optionsPath = client.field_1697.toPath().resolve("options.txt");
        if (!Files.exists(optionsPath)) {
            return;
        }

        // Option names are "key_" followed by the method_1431 key. The merge function keeps the
        // first binding and avoids the IllegalStateException that toMap throws on a duplicate key.
        Map<String, class_304> byOptionKey = Arrays.stream(snapshot())
            .collect(Collectors.toMap(
                keyBinding -> "key_" + keyBinding.method_1431(),
                Function.identity(),
                (left, right) -> left
            ));

        try {
            for (String line : Files.readAllLines(optionsPath, StandardCharsets.UTF_8)) {
                int separator = line.indexOf(':');
                // Skips lines that have no colon, and lines whose colon comes first, which would
                // give an empty option name.
                if (separator <= 0) {
                    continue;
                }

                String optionKey = line.substring(0, separator);
                class_304 keyBinding = byOptionKey.get(optionKey);
                if (keyBinding == null) {
                    continue;
                }

                // Example: the line "key_x: abc" gives optionKey "key_x" and encodedKey "abc"
                // after trim.
                String encodedKey = line.substring(separator + 1).trim();
                if (encodedKey.isEmpty()) {
                    continue;
                }

                try {
                    // Each matching line is applied in turn, so if an option appears more than
                    // once, the last line that parses wins.
                    keyBinding.method_1422(class_3675.method_15981(encodedKey));
                } catch (IllegalArgumentException ignored) {
                    // 不正な値は無視して現在の割り当てのまま継続する。
                }
            }
        } catch (IOException ignored) {
            // 読み込みに失敗した場合は何もしない。
        }
    }

    /**
     * Copies the values into an array for streaming. The method is called while the lock is
     * already held, and Java locks are reentrant.
     */
    private static synchronized class_304[] snapshot() {
        return REGISTERED.values().toArray(class_304[]::new);
    }
}
