/*
 * Gives Mod Menu a config screen factory: when Mod Menu asks for this mod's settings screen, it
 * calls SimpleGuiApiConfigScreenFactory.create with the parent screen.
 */
package JP.BrileTec.simpleguiapi.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.minecraft.client.gui.screens.Screen;

public final class SimpleGuiApiModMenuCompat implements ModMenuApi {
    @Override
    public ConfigScreenFactory<Screen> getModConfigScreenFactory() {
        return SimpleGuiApiConfigScreenFactory::create;
    }
}
