// Stand-in for Fabric Loader's start (the host's --fabric run), loaded in the game class loader: the FabricLoader
// (game directory, Minecraft 1.21.11), the launcher whose class path is the game class loader, and each mod's
// fabric.mod.json entry points: every preLaunch, then every main; modmenu for ModMenu's Config button.
package host.game;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;
import net.fabricmc.loader.impl.launch.FabricLauncherBase;
import net.minecraft.client.gui.screens.Screen;

import host.GameClassLoader;

public final class Fabric {
    private static final Map<String, ModMenuApi> MOD_MENU = new HashMap<>();

    private Fabric() {
    }

    public static void start(Path gameDir) throws Exception {
        new FabricLoader(gameDir).addMod("minecraft", host.Main.MINECRAFT_VERSION);
        GameClassLoader loader = (GameClassLoader) Fabric.class.getClassLoader();
        FabricLauncherBase.setLauncher((path, allowedPrefixes) -> {
            try {
                loader.addURL(path.toUri().toURL());
            } catch (MalformedURLException exception) {
                throw new IllegalArgumentException(exception);
            }
        });
        List<JsonObject> mods = new ArrayList<>();
        for (URL url : Collections.list(loader.findResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mods.add(JsonParser.parseReader(reader).getAsJsonObject());
            }
        }
        for (String key : List.of("preLaunch", "main", "modmenu")) {
            for (JsonObject mod : mods) {
                String id = mod.get("id").getAsString();
                JsonArray entrypoints = mod.getAsJsonObject("entrypoints").getAsJsonArray(key);
                for (JsonElement className : entrypoints == null ? new JsonArray() : entrypoints) {
                    System.out.println("[host] Fabric " + key + " entry point of " + id + " (" + className.getAsString() + ")");
                    Object entrypoint = Class.forName(className.getAsString(), true, loader).getConstructor().newInstance();
                    switch (key) {
                        case "preLaunch" -> ((PreLaunchEntrypoint) entrypoint).onPreLaunch();
                        case "main" -> ((ModInitializer) entrypoint).onInitialize();
                        default -> MOD_MENU.put(id, (ModMenuApi) entrypoint);
                    }
                }
            }
        }
    }

    /** ModMenu's Config button: the mod's modmenu entry point's factory, over the given screen. */
    static Screen configScreen(String modId, Screen parent) {
        ModMenuApi api = MOD_MENU.get(modId);
        if (api == null) {
            throw new IllegalArgumentException(modId + " has no modmenu entry point");
        }
        return api.getModConfigScreenFactory().create(parent);
    }
}
