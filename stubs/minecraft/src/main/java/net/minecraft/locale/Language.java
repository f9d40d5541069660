// Stand-in for Minecraft's Language: the translations of the selected language, read from the
// assets/<namespace>/lang/<code>.json files of the loaded resource packs (the mod jars).
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class Language {
    private static volatile Language instance = new Language(Map.of());

    private final Map<String, String> translations;

    private Language(Map<String, String> translations) {
        this.translations = translations;
    }

    public static Language getInstance() {
        return instance;
    }

    public static void inject(Language language) {
        instance = language;
    }

    public String getOrDefault(String key) {
        return translations.getOrDefault(key, key);
    }

    /** Reads en_us first, then the selected language over it, from each pack (a jar or a folder). */
    public static Language loadFrom(Collection<Path> packs, String code) {
        Map<String, String> translations = new HashMap<>();
        for (String lang : "en_us".equals(code) ? new String[]{"en_us"} : new String[]{"en_us", code}) {
            String suffix = "/lang/" + lang + ".json";
            InputStream vanilla = Language.class.getResourceAsStream("/assets/minecraft" + suffix);
            if (vanilla != null) {
                try {
                    read(vanilla, translations);
                } catch (IOException ignored) {
                }
            }
            for (Path pack : packs) {
                if (Files.isDirectory(pack)) {
                    try (var files = Files.walk(pack.resolve("assets"))) {
                        for (Path file : files.filter(p -> p.toString().replace('\\', '/').endsWith(suffix)).toList()) {
                            read(Files.newInputStream(file), translations);
                        }
                    } catch (IOException ignored) {
                    }
                    continue;
                }
                try (JarFile jar = new JarFile(pack.toFile())) {
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        JarEntry entry = entries.nextElement();
                        if (entry.getName().startsWith("assets/") && entry.getName().endsWith(suffix)) {
                            read(jar.getInputStream(entry), translations);
                        }
                    }
                } catch (IOException ignored) {
                }
            }
        }
        return new Language(Map.copyOf(translations));
    }

    private static void read(InputStream input, Map<String, String> target) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                target.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
    }
}
