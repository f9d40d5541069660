/*
 * Declares an empty class as the Forge mod with the id simpleguiapi.
 */
package JP.BrileTec.simpleguiapi.forge;

import net.minecraftforge.fml.common.Mod;

@Mod("simpleguiapi")
public final class SimpleGuiApiForge {
}
