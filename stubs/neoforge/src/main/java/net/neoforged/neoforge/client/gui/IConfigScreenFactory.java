// Stand-in for NeoForge's IConfigScreenFactory: the mod list's Config button. Minecraft classes live only
// in the game class loader, so the parent and the result are typed Object here instead of Screen.
package net.neoforged.neoforge.client.gui;

import net.neoforged.fml.ModContainer;

public interface IConfigScreenFactory {
    Object createScreen(ModContainer container, Object modListScreen);
}
