// Stand-in for ModMenu's ModMenuApi: a mod's "modmenu" entry point, giving its Config button's screen.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
