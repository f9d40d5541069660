// A test mod for the host's end-to-end tests: like the mods, it creates its key mapping on the first client
// tick, after the game has started; it reports whether the options hold it, saves them and reports its presses.
package probe;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

@Mod("hostprobe")
public final class ProbeMod {
    private KeyMapping key;

    public ProbeMod() {
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> onClientTick());
    }

    private void onClientTick() {
        Minecraft minecraft = Minecraft.getInstance();
        if (key == null) {
            key = new KeyMapping("key.hostprobe.probe", 80, KeyMapping.Category.MISC);
            System.out.println("probe key in options.keyMappings: " + List.of(minecraft.options.keyMappings).contains(key));
            minecraft.options.save();
        }
        while (key.consumeClick()) {
            System.out.println("probe key pressed");
        }
    }
}
