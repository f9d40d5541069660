package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NoteBotIT {
    /** A note block over dirt (harp, note 0) and one over gold (bell, note 3), in reach of the player. */
    private static final String WORLD = """
            setblock 0 64 2 dirt
            setblock 0 65 2 note_block
            setblock 1 64 2 gold_block
            setblock 1 65 2 note_block note=3
            player 0.5 65 0.5
            """;
    private static final String HARP_HIT = "Packet: PlayerAction START_DESTROY_BLOCK 0 65 2 down";
    private static final String BELL_HIT = "Packet: PlayerAction START_DESTROY_BLOCK 1 65 2 down";

    @TempDir
    Path gameDir;

    private String run(String commands) throws Exception {
        String output = HostRun.run(gameDir, WORLD + commands + "quit\n", HostRun.SIMPLEGUIAPI, HostRun.NOTEBOT);
        assertTrue(output.endsWith("exit 0") && !output.contains("Exception") && !output.contains("\nError: "), output);
        return output;
    }

    private Path song(String name, String text) throws Exception {
        Files.createDirectories(gameDir.resolve("NoteBot/Songs"));
        return Files.writeString(gameDir.resolve("NoteBot/Songs").resolve(name), text);
    }

    /** F7, the songs tab, the song's Select and then the button (Load or Preview), and the screen closed. */
    private static String pick(String button) {
        return "key F7\ntick\nclick Songs\nclick Select\nclick " + button + "\nkey ESCAPE\n";
    }

    /** The lines starting with the prefix, each after the number of single ticks since the first of them. */
    private static List<String> timeline(String output, String prefix) {
        List<String> events = new ArrayList<>();
        String[] ticks = output.split("> tick\n");
        int first = -1;
        for (int tick = 0; tick < ticks.length; tick++) {
            for (String line : ticks[tick].lines().filter(line -> line.startsWith(prefix)).toList()) {
                first = first < 0 ? tick : first;
                events.add((tick - first) + " " + line);
            }
        }
        return events;
    }

    @Test
    void f7OpensTheScreenAndALoadedSongTunesTheBlocksThenPlaysThemAtItsTicks() throws Exception {
        song("duet.txt", "// Name: Duet\n0:0:0\n3:12:6\n5:0:0\n");
        String output = run(pick("Load") + "tick\n".repeat(40));
        assertTrue(output.contains("Screen: JP.BrileTec.NoteBot.compat.NoteBotSimpleGuiScreen \"NoteBot\""), output);
        assertTrue(output.contains("Message: [NoteBot] Loaded Duet by Unknown in"), output);
        // The bell block goes from note 3 to 12: nine uses.
        assertEquals(9, output.split("Packet: UseItemOn MAIN_HAND 1 65 2 down").length - 1, output);
        assertTrue(output.indexOf("Tuning complete.") < output.indexOf(HARP_HIT), output);
        assertEquals(List.of("0 " + HARP_HIT, "3 " + BELL_HIT, "5 " + HARP_HIT), timeline(output, "Packet: PlayerAction"));
    }

    @Test
    void previewPlaysTheSongAsSoundsOnly() throws Exception {
        song("duet.txt", "0:0:0\n3:12:6\n");
        String output = run(pick("Preview") + "tick\n".repeat(6));
        assertEquals(List.of("0 Sound: minecraft:block.note_block.harp volume 2.0 pitch 0.500",
                "3 Sound: minecraft:block.note_block.bell volume 2.0 pitch 1.000"), timeline(output, "Sound:"));
        assertFalse(output.contains("Packet:"), output);
    }

    @Test
    void f8PausesAndResumes() throws Exception {
        StringBuilder notes = new StringBuilder();
        for (int tick = 0; tick < 60; tick += 2) {
            notes.append(tick).append(":0\n");
        }
        song("long.txt", notes.toString());
        String output = run(pick("Load") + "tick 4\nkey F8\ntick 10\nkey F8\ntick 4\n");
        String paused = output.substring(output.indexOf("[NoteBot] Paused."), output.indexOf("[NoteBot] Resumed."));
        assertTrue(output.substring(0, output.indexOf("key F8")).contains(HARP_HIT), output);
        assertFalse(paused.contains(HARP_HIT), output);
        assertTrue(output.substring(output.indexOf("[NoteBot] Resumed.")).contains(HARP_HIT), output);
    }

    @Test
    void aDroppedNbsSongIsMovedIntoTheSongsFolderLoadedAndPlayed() throws Exception {
        // Note Block Studio's classic header at 10 ticks per second: harp F#3 (note 0), then bell F#4 (note 12).
        ByteBuffer nbs = ByteBuffer.allocate(128).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 2).putShort((short) 1);
        for (String text : new String[] {"Dropped", "Tester", "", ""}) {
            nbs.putInt(text.length()).put(text.getBytes());
        }
        nbs.putShort((short) 1000).put(new byte[23]).putInt(0);
        nbs.putShort((short) 1).putShort((short) 1).put((byte) 0).put((byte) 33).putShort((short) 0);
        nbs.putShort((short) 1).putShort((short) 1).put((byte) 7).put((byte) 45).putShort((short) 0).putShort((short) 0);
        Path dropped = Files.write(Files.createDirectories(gameDir.resolve("downloads")).resolve("drop.nbs"),
                Arrays.copyOf(nbs.array(), nbs.position()));

        String output = run("key F7\ntick\ndrop " + dropped + "\nkey ESCAPE\n" + "tick\n".repeat(30));
        assertFalse(Files.exists(dropped));
        assertTrue(Files.exists(gameDir.resolve("NoteBot/Songs/drop.nbs")));
        assertTrue(output.contains("Message: [NoteBot] Loaded Dropped by Tester in"), output);
        assertEquals(List.of("0 " + HARP_HIT, "2 " + BELL_HIT), timeline(output, "Packet: PlayerAction"));
    }

    @Test
    void aChangedSettingIsKeptAcrossARestart() throws Exception {
        String open = "key F7\ntick\nclick Play\n";
        run(open + "click Block State\nclick Done\ntick\n");
        assertTrue(Files.readString(gameDir.resolve("config/notebot/settings.json"))
                .contains("\"instrumentDetectMode\": \"BELOW_BLOCK\""));
        String restarted = run(open + "screen\n");
        assertTrue(restarted.contains("text \"Block Below\""), restarted);
        // Cancel after the songs tab's Refresh still puts back the setting the screen was opened with.
        String cancelled = run(open + "click Block Below\nclick Songs\nclick Refresh\nclick Cancel\ntick\n" + open + "screen\n");
        assertTrue(cancelled.substring(cancelled.lastIndexOf("> screen")).contains("text \"Block Below\""), cancelled);
    }

    @Test
    void fairPlayBlocksAHitOnABlockThatIsNotGuided() throws Exception {
        Files.createDirectories(gameDir.resolve("config/notebot"));
        Files.writeString(gameDir.resolve("config/notebot/settings.json"), "{\"fairPlayMode\": true, \"fairPlayWaitForHit\": true}");
        song("one.txt", "0:0:0\n");
        // The player looks at the bell block and hits it, then at the guided harp block and hits it.
        String output = run(pick("Load") + "tick 2\nplayer 0.5 65 0.5 -26.57 26.6\nclick\ntick\n"
                + "player 0.5 65 0.5 0 29.25\nclick\ntick\n");
        assertEquals(List.of("0 Packet: PlayerAction START_DESTROY_BLOCK 0 65 2 north"), timeline(output, "Packet: PlayerAction"));
        assertEquals(2, output.split("Packet: Swing MAIN_HAND").length - 1, output);
    }

    @Test
    void theHudListsTheBlocksTheSelectedSongMisses() throws Exception {
        song("trio.txt", "0:0:0\n1:12:6\n2:5:5\n");
        String output = run("key F7\ntick\nclick Songs\nclick Select\nclick Done\ntick 10\nframe\n");
        assertTrue(output.matches("(?s).*text \"Missing\".*text \"Flute\"[^\n]*\ntext \"1\"[^\n]*\ntext \"0\"[^\n]*\ntext \"1\".*"),
                output);
    }

    @Test
    void aChatCommandChangesASettingAndRepliesInsteadOfBeingSent() throws Exception {
        String output = run("chat /nb delay 3\nchat /nb delay x\ntick\nchat /say hi\n");
        assertTrue(output.contains("Message: [NoteBot] Tune delay set to 3.\n"), output);
        assertTrue(output.contains("Message: [NoteBot][ERROR] Usage: /nb delay <1-20>\n"), output);
        assertTrue(Files.readString(gameDir.resolve("config/notebot/settings.json")).contains("\"tickDelay\": 3,"));
        assertFalse(output.contains("Command sent: /nb"), output);
        assertTrue(output.contains("Command sent: /say hi"), output);
    }

    @Test
    void tabCyclesTheChatCompletionsShiftTabBackAndAnEditStartsAfresh() throws Exception {
        String output = run("key T\ntick\ntype /nb p\nkey TAB\nscreen\nkey TAB\nscreen\nkey shift+TAB\nscreen\n"
                + "key BACKSPACE\ntype w\nkey TAB\nscreen\n");
        assertEquals(List.of("/nb preview", "/nb play", "/nb preview", "/nb preview"), output.lines()
                .filter(line -> line.startsWith("  text \"/nb")).map(line -> line.split("\"")[1]).toList());
    }

    @Test
    void framesMarkAndLabelTunedAndUntunedBlocksOrAllScannedOnes() throws Exception {
        song("duet.txt", "0:0:0\n3:12:6\n");
        String[] frames = run("chat /nb load duet\ntick\nframe\nchat /nb showscanned on\nframe\n").split("showscanned on\n");
        assertEquals(Set.of("cuboid 0 65 2 inflated -0.0 stroke FF00FF66 width 1.0 fill 00000000",
                "text \"0\" over 0 65 2 line 0 color FFFFFFFF scale 0.152",
                "text \"TUNED\" over 0 65 2 line 1 color FF99FF33 scale 0.152",
                "cuboid 1 65 2 inflated -0.0 stroke FFFF3333 width 1.0 fill 00000000",
                "text \"3\" over 1 65 2 line 0 color FFFFFFFF scale 0.152",
                "text \"UNTUNED -9\" over 1 65 2 line 1 color FFFF9900 scale 0.152"), gizmos(frames[0]));
        assertEquals(Set.of("cuboid 0 65 2 inflated -0.0 stroke FFFFFF00 width 1.0 fill 00000000",
                "cuboid 1 65 2 inflated -0.0 stroke FFFFFF00 width 1.0 fill 00000000"), gizmos(frames[1]));
    }

    private static Set<String> gizmos(String output) {
        return output.lines().filter(line -> line.startsWith("gizmo: ")).map(line -> line.substring(7)).collect(Collectors.toSet());
    }
}
