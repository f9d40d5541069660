/*
 * Maps a translation key to a text object; usable as a lambda or method reference.
 */
package JP.BrileTec.simpleguiapi.api;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;

/**
 * Resolver for translation keys.
 */
@FunctionalInterface
@Environment(EnvType.CLIENT)
public interface TranslationResolver {
	class_2561 tr(String key);
}
