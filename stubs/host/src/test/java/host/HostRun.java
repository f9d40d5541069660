// Shared helper of the end-to-end tests: starts target/host.jar in a JVM of its own (Mixin's environment is
// global per JVM) on the given game directory and mods, types the commands and returns all it printed.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class HostRun {
    /** The mods' universal jars, built before this module; the probe test mod is compiled with the tests. */
    public static final Path SIMPLEGUIAPI = Path.of("../../simpleguiapi/target/simpleguiapi-1.0.0-universal.jar");
    public static final Path THIRDPERSON = Path.of("../../thirdperson/target/thirdperson-1.0.0.jar");
    public static final Path NOTEBOT = Path.of("../../notebot/target/notebot-1.0.0-universal.jar");
    public static final Path PROBE = Path.of("target/test-classes");
    public static final Path FONT = Path.of("../../font/target/font-1.0.0-universal.jar");

    private HostRun() {
    }

    public static String run(Path gameDir, String commands, Path... mods) throws IOException, InterruptedException {
        return run(gameDir, commands, null, "", mods);
    }

    /** As run, but once the host has carried out the commands, calls between and then types the further commands. */
    public static String run(Path gameDir, String commands, Runnable between, String furtherCommands, Path... mods)
            throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-jar", "target/host.jar", "--gameDir", gameDir.toString()));
        for (Path mod : mods) {
            command.add(mod.toString());
        }
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        BufferedReader printed = process.inputReader(StandardCharsets.UTF_8);
        StringWriter output = new StringWriter();
        try (OutputStream input = process.getOutputStream()) {
            input.write(commands.getBytes(StandardCharsets.UTF_8));
            if (between != null) {
                input.write("between\n".getBytes(StandardCharsets.UTF_8));
                input.flush();
                for (String line = printed.readLine(); line != null && !line.equals("Unknown command: between"); line = printed.readLine()) {
                    output.append(line).append('\n');
                }
                between.run();
            }
            input.write(furtherCommands.getBytes(StandardCharsets.UTF_8));
        }
        printed.transferTo(output);
        System.out.println(output);
        return output + "exit " + process.waitFor();
    }
}
