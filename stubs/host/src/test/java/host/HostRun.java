// Shared helper of the end-to-end tests: starts target/host.jar in a JVM of its own (Mixin's environment is
// global per JVM) on the given game directory and mods, types the commands and returns all it printed.
package host;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class HostRun {
    /** The mods' universal jars, built before this module; the probe test mod is compiled with the tests. */
    public static final Path SIMPLEGUIAPI = Path.of("../../simpleguiapi/target/simpleguiapi-1.0.0-universal.jar");
    public static final Path THIRDPERSON = Path.of("../../thirdperson/target/thirdperson-1.0.0.jar");
    public static final Path PROBE = Path.of("target/test-classes");

    private HostRun() {
    }

    public static String run(Path gameDir, String commands, Path... mods) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-jar", "target/host.jar", "--gameDir", gameDir.toString()));
        for (Path mod : mods) {
            command.add(mod.toString());
        }
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        try (OutputStream input = process.getOutputStream()) {
            input.write(commands.getBytes(StandardCharsets.UTF_8));
        }
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println(output);
        return output + "exit " + process.waitFor();
    }
}
