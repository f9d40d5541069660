package host;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ThirdPersonIT {
    private static final String SCREEN = "Screen: JP.BrileTec.thirdperson.client.ConfigScreen \"Third Person Settings\"";

    private static String run(Path gameDir, String commands) throws Exception {
        String output = HostRun.run(gameDir, commands + "quit\n", HostRun.SIMPLEGUIAPI, HostRun.THIRDPERSON);
        assertTrue(output.endsWith("exit 0") && !output.contains("Exception"), output);
        return output;
    }

    @Test
    void configScreenSavesDistanceClipAndKeyWhichStayAfterRestart(@TempDir Path gameDir) throws Exception {
        String output = run(gameDir, "config thirdperson\nscreen\nclick Camera Distance\n" + "key UP\n".repeat(18)
                + "click Off\nclick Unknown\nkey F8\nclick Done\ntick\nframe\nkey F8\ntick\n");
        assertTrue(output.contains("text \"Camera Distance\"") && output.contains("text \"Open Third Person Settings\"")
                && output.contains("text \"Clip Through Blocks\""), output);
        assertTrue(output.substring(output.lastIndexOf("> key F8")).contains(SCREEN), "F8 opens the screen: " + output);
        assertTrue(output.contains("(camera_distance 8.50)"), output);
        String json = Files.readString(gameDir.resolve("config/thirdperson.json"));
        assertTrue(json.contains("\"distance\": 8.5") && json.contains("\"clipThroughBlocks\": true"), json);

        output = run(gameDir, "tick\nframe\nkey F8\ntick\n");
        assertTrue(output.contains("(camera_distance 8.50)") && output.contains(SCREEN), output);
    }

    @Test
    void clipThroughBlocksKeepsTheDistanceWithABlockBehind(@TempDir Path gameDir) throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/thirdperson.json"), "{\"distance\": 8.5, \"clipThroughBlocks\": false}");
        String output = run(gameDir, "player 0.5 64 0.5 0 0\nsetblock 0 65 -3 stone\nkey F5\ntick\nframe\n"
                + "config thirdperson\nclick Off\nclick Done\nframe\n");
        String[] offThenOn = output.split("> config thirdperson");
        assertTrue(offThenOn[0].contains("camera: THIRD_PERSON_BACK at (0.50, 65.62, -2.00), 2.50 from the player's eyes"), output);
        assertTrue(offThenOn[1].contains("camera: THIRD_PERSON_BACK at (0.50, 65.62, -8.00), 8.50 from the player's eyes"), output);
    }

    @Test
    void aDistanceOutOfRangeOrAMalformedFileFallsBackToFour(@TempDir Path gameDir) throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/thirdperson.json"), "{\"distance\": 40.5}");
        assertTrue(run(gameDir, "tick\nframe\n").contains("(camera_distance 4.00)"));
        assertTrue(Files.readString(gameDir.resolve("config/thirdperson.json")).contains("\"distance\": 4.0"));

        // A file cut short is logged, not fatal, and replaced by the defaults.
        Files.writeString(gameDir.resolve("config/thirdperson.json"), "{\"distance\": 8.5,");
        String output = HostRun.run(gameDir, "tick\nframe\nquit\n", HostRun.SIMPLEGUIAPI, HostRun.THIRDPERSON);
        assertTrue(output.endsWith("exit 0") && output.contains("Failed to load config")
                && output.contains("(camera_distance 4.00)"), output);
        assertTrue(Files.readString(gameDir.resolve("config/thirdperson.json")).contains("\"distance\": 4.0"));
    }
}
