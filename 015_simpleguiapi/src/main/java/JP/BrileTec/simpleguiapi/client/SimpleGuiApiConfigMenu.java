/*
 * Exposes SimpleGuiAPI's theme settings screen to ModMenu by returning the factory that builds it.
 */
package JP.BrileTec.simpleguiapi.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * ModMenu entry point for SimpleGuiAPI's theme settings screen.
 */
@Environment(EnvType.CLIENT)
public final class SimpleGuiApiConfigMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // ModMenu's parent screen is passed straight through to create.
        return SimpleGuiApiConfigScreenFactory::create;
    }
}
