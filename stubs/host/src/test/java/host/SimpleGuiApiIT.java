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
        // Search for a colour, open its picker, click the middle of the red bar (its value), close the picker, apply;
        // the reopened screen draws its buttons in that colour and the mouse wheel scrolls its list.
        String output = HostRun.run(gameDir, """
                config simpleguiapi
                click Search...
                type button fill
                click Button Fill
                click 64
                screen
                key ESCAPE
                click Done
                config simpleguiapi
                frame
                scroll 300 200 -1
                screen
                """, HostRun.SIMPLEGUIAPI);
        assertTrue(output.contains("Screen: JP.BrileTec.simpleguiapi.client.SimpleGuiConfigScreen \"Simple GUI API Settings\""), output);
        assertTrue(output.contains("text \"#804040CC\""), output);
        assertFalse(output.substring(0, output.indexOf("> click Done")).contains("Background Fill"), output);
        assertTrue(output.contains("Screen: none"), output);
        assertTrue(Files.readString(gameDir.resolve("config/simpleguiapi_theme.properties")).contains("button.fill=\\#CC804040"));
        assertTrue(output.contains("\nfill 105,324 246,344 #CC804040\n"), output);
        String scrolled = output.substring(output.indexOf("> scroll"));
        assertTrue(scrolled.contains("text \"Background Fill\" at 111,104") && !scrolled.contains("Screen Overlay"), output);
    }
}
