package JP.BrileTec.simpleguiapi.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Internal bridge for refreshing custom key bindings.
 */
@Environment(EnvType.CLIENT)
public interface SimpleGuiOptionsBridge {
	void simpleguiapi$refreshCustomKeys();
}
