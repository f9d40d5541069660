/*
 * Mod Menu integration whose config screen factory is SimpleGuiApiConfigScreenFactory.create, so
 * the config entry opens the theme settings screen over the calling screen.
 */
package JP.BrileTec.simpleguiapi.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class SimpleGuiApiModMenuCompat implements ModMenuApi {
	@Override
	public ConfigScreenFactory<class_437> getModConfigScreenFactory() {
		return SimpleGuiApiConfigScreenFactory::create;
	}
}
