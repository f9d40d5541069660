package JP.BrileTec.thirdperson.bootstrap;

import JP.BrileTec.thirdperson.ThirdPersonNeoForge;
import JP.BrileTec.thirdperson.client.ConfigScreen;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/**
 * NeoForge entrypoint: starts the client tick handler and registers the config screen.
 */
@Mod(value = "thirdperson", dist = Dist.CLIENT)
public final class ThirdPersonNeoForgeBootstrap {
    public ThirdPersonNeoForgeBootstrap() {
        new ThirdPersonNeoForge();
        ModLoadingContext.get().getActiveContainer().registerExtensionPoint(IConfigScreenFactory.class,
                (container, parent) -> new ConfigScreen((Screen) parent));
    }
}
