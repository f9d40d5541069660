// Stand-in for Minecraft's InputConstants: GLFW key codes and the key names kept in options.txt.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.network.chat.Component;

public final class InputConstants {
    public static final int KEY_LSUPER = 343;

    private static final Map<String, Key> NAME_MAP = new HashMap<>();
    public static final Key UNKNOWN;

    static {
        for (char c = 'a'; c <= 'z'; c++) {
            Type.KEYSYM.register(Character.toUpperCase(c), "key.keyboard." + c);
        }
        for (int i = 0; i <= 9; i++) {
            Type.KEYSYM.register(48 + i, "key.keyboard." + i);
            Type.KEYSYM.register(320 + i, "key.keyboard.keypad." + i);
        }
        for (int i = 1; i <= 25; i++) {
            Type.KEYSYM.register(289 + i, "key.keyboard.f" + i);
        }
        Object[][] named = {
                {32, "space"}, {39, "apostrophe"}, {44, "comma"}, {45, "minus"}, {46, "period"}, {47, "slash"},
                {59, "semicolon"}, {61, "equal"}, {91, "left.bracket"}, {92, "backslash"}, {93, "right.bracket"},
                {96, "grave.accent"}, {256, "escape"}, {257, "enter"}, {258, "tab"}, {259, "backspace"},
                {260, "insert"}, {261, "delete"}, {262, "right"}, {263, "left"}, {264, "down"}, {265, "up"},
                {266, "page.up"}, {267, "page.down"}, {268, "home"}, {269, "end"}, {280, "caps.lock"},
                {340, "left.shift"}, {341, "left.control"}, {342, "left.alt"}, {343, "left.win"},
                {344, "right.shift"}, {345, "right.control"}, {346, "right.alt"}, {347, "right.win"}
        };
        for (Object[] entry : named) {
            Type.KEYSYM.register((Integer) entry[0], "key.keyboard." + entry[1]);
        }
        Type.MOUSE.register(0, "key.mouse.left");
        Type.MOUSE.register(1, "key.mouse.right");
        Type.MOUSE.register(2, "key.mouse.middle");
        UNKNOWN = Type.KEYSYM.register(-1, "key.keyboard.unknown");
    }

    public static Key getKey(String name) {
        Key key = NAME_MAP.get(name);
        if (key != null) {
            return key;
        }
        for (Type type : Type.values()) {
            if (name.startsWith(type.prefix)) {
                String number = name.substring(name.lastIndexOf('.') + 1);
                try {
                    return type.getOrCreate(Integer.parseInt(number));
                } catch (NumberFormatException ignored) {
                    break;
                }
            }
        }
        throw new IllegalArgumentException("Unknown key name: " + name);
    }

    public enum Type {
        KEYSYM("key.keyboard"),
        SCANCODE("scancode"),
        MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String prefix) {
            this.prefix = prefix;
        }

        private Key register(int value, String name) {
            Key key = new Key(name, this, value);
            keys.put(value, key);
            NAME_MAP.put(name, key);
            return key;
        }

        public Key getOrCreate(int value) {
            NAME_MAP.size(); // starts InputConstants first, which names the keys
            Key key = keys.get(value);
            if (key != null) {
                return key;
            }
            return register(value, prefix + "." + (this == MOUSE ? value + 1 : value));
        }
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        private Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        public Component getDisplayName() {
            if (type == Type.SCANCODE) {
                return Component.literal(name);
            }
            String[] words = name.substring(type.prefix.length() + 1).split("\\.");
            StringBuilder text = new StringBuilder();
            for (String word : words) {
                if (!text.isEmpty()) {
                    text.append(' ');
                }
                text.append(word.length() <= 3 ? word.toUpperCase(Locale.ROOT)
                        : Character.toUpperCase(word.charAt(0)) + word.substring(1));
            }
            if (type == Type.MOUSE && value <= 2) {
                text.append(" Button");
            }
            return Component.literal(text.toString());
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
