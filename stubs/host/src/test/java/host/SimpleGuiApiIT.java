package host;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimpleGuiApiIT {
    @Test
    void startsTheUniversalRuntimeAndItsMixinsKeepLateKeyMappings(@TempDir Path gameDir) throws Exception {
        String output = HostRun.run(gameDir, "key P\ntick\nquit\n", HostRun.SIMPLEGUIAPI, HostRun.PROBE);
        assertTrue(output.contains("[Simple GUI API] Selected neoforge runtime 1_21 for Minecraft 1.21.11."), output);
        assertTrue(output.contains("probe key in options.keyMappings: true"), output);
        assertTrue(output.contains("probe key pressed"), output);
        assertTrue(output.endsWith("exit 0"), output);
        assertTrue(Files.readString(gameDir.resolve("options.txt")).contains("key_key.hostprobe.probe:key.keyboard.p"));
    }

    @Test
    void configButtonOpensTheThemeSettingsWhereAColourIsPickedAndApplied(@TempDir Path gameDir) throws Exception {
        // Search for a colour, open its picker, click the middle of the red bar (its value), close the picker, apply.
        String output = HostRun.run(gameDir, """
                config simpleguiapi
                click Search...
                type popup fill
                click Popup Fill
                click 198
                screen
                key ESCAPE
                click Done
                """, HostRun.SIMPLEGUIAPI);
        assertTrue(output.contains("Screen: JP.BrileTec.simpleguiapi.client.SimpleGuiConfigScreen \"Simple GUI API Settings\""), output);
        assertTrue(output.contains("text \"#80C6C6FF\""), output);
        assertFalse(output.contains("Background Fill"), output);
        assertTrue(output.contains("Screen: none"), output);
        assertTrue(Files.readString(gameDir.resolve("config/simpleguiapi_theme.properties")).contains("popup.fill=\\#FF80C6C6"));
    }
}
