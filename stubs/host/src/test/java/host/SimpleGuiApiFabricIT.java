package host;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimpleGuiApiFabricIT {
    @Test
    void preLaunchSelectsTheRuntimeItsMixinsApplyAndModMenuOpensTheThemeSettings(@TempDir Path gameDir) throws Exception {
        String output = HostRun.run(gameDir, "tick\nconfig simpleguiapi\nscreen\nquit\n",
                Path.of("--fabric"), HostRun.SIMPLEGUIAPI, HostRun.PROBE);
        assertTrue(output.contains("[SimpleGUIAPI] Selected runtime 1_21 for Minecraft 1.21.11."), output);
        assertTrue(output.contains("probe key in options.keyMappings: true"), output);
        assertTrue(output.contains("Screen: JP.BrileTec.simpleguiapi.client.SimpleGuiConfigScreen \"Simple GUI API Settings\""), output);
        assertTrue(output.endsWith("exit 0"), output);
    }
}
