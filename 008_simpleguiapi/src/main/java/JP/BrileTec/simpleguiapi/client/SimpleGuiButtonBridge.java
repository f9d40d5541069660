/*
 * Lets the render mixin ask a widget to draw itself in theme colours, with the context passed as
 * Object; a return of true means it drew.
 */
package JP.BrileTec.simpleguiapi.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public interface SimpleGuiButtonBridge {
    boolean simpleguiapi$renderCompatibilityContents(
            Object context,
            int mouseX,
            int mouseY,
            float delta);
}
