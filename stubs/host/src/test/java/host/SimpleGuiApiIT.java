package host;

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
}
