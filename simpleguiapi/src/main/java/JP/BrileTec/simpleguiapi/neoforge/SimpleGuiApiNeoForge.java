/*
 * Declares the mod entry point, which loads only on the client side.
 */
package JP.BrileTec.simpleguiapi.neoforge;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.Mod;

@Mod(value = "simpleguiapi", dist = Dist.CLIENT)
public final class SimpleGuiApiNeoForge {
}
