// Stand-in for NeoForge's ModList: the loaded mods by id.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    final Map<String, ModContainer> containers = new LinkedHashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    public Optional<ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(containers.get(modId));
    }
}
