package JP.BrileTec.simpleguiapi.api;

import net.minecraft.network.chat.Component;

/**
 * Strategy for converting Minecraft translation keys into display components.
 */
@FunctionalInterface
public interface TranslationResolver {
    /**
     * Given a translation key, returns the component shown for it.
     */
    Component tr(String key);
}
