// Stand-in for Minecraft's Options: the key mappings and language, kept in <gameDir>/options.txt.
package net.minecraft.client;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    public final KeyMapping keyUp = new KeyMapping("key.forward", 87, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyDown = new KeyMapping("key.back", 83, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyJump = new KeyMapping("key.jump", 32, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyChat = new KeyMapping("key.chat", 84, KeyMapping.Category.MISC);
    public final KeyMapping keyTogglePerspective = new KeyMapping("key.togglePerspective", 294, KeyMapping.Category.MISC);
    public final KeyMapping[] keyMappings = {keyUp, keyDown, keyJump, keyChat, keyTogglePerspective};
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, KeyMapping.Category.MISC);
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    public boolean hideGui;
    public String languageCode = "en_us";
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private final File optionsFile;

    public Options(Minecraft minecraft, File gameDirectory) {
        this.optionsFile = new File(gameDirectory, "options.txt");
        load();
    }

    public OptionInstance<Integer> fov() {
        return fov;
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    public void load() {
        if (!optionsFile.exists()) {
            return;
        }
        try {
            for (String line : Files.readAllLines(optionsFile.toPath(), StandardCharsets.UTF_8)) {
                int separator = line.indexOf(':');
                if (separator <= 0) {
                    continue;
                }
                String name = line.substring(0, separator);
                String value = line.substring(separator + 1).trim();
                if (name.equals("lang")) {
                    languageCode = value;
                }
                for (KeyMapping mapping : keyMappings) {
                    if (name.equals("key_" + mapping.getName())) {
                        try {
                            mapping.setKey(InputConstants.getKey(value));
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                }
            }
        } catch (IOException ignored) {
        }
        KeyMapping.resetMapping();
    }

    public void save() {
        List<String> lines = new ArrayList<>();
        lines.add("lang:" + languageCode);
        for (KeyMapping mapping : keyMappings) {
            lines.add("key_" + mapping.getName() + ":" + mapping.saveString());
        }
        try {
            Files.write(optionsFile.toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException exception) {
            throw new IllegalStateException("Failed to save options", exception);
        }
    }
}
