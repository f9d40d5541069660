/*
 * Chooses a bundled runtime jar that matches the running Minecraft version and copies it into a
 * cache directory under the game directory. It then puts that jar on the Fabric launcher classpath
 * and registers a mixin configuration. ensureConfigured is the entry point and uses a synchronized
 * static flag, so the work completes at most once per JVM. The flag is set only after every step
 * succeeds. The resource lookup first tries a fixed jar name. Failing that, it scans the class's
 * code source and each class-loader URL for the variant directory, then picks the best-ranked jar
 * found.
 */
package JP.BrileTec.simpleguiapi.bootstrap;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.launch.FabricLauncherBase;

import org.spongepowered.asm.mixin.Mixins;

final class SimpleGuiApiRuntime {
    private static final String MOD_ID = "simpleguiapi";
    private static final String RUNTIME_ROOT = "META-INF/simpleguiapi/runtime";
    private static final String RUNTIME_JAR_NAME = "simpleguiapi-runtime.jar";

    /**
     * Guarded by the class lock through the synchronized entry method, and set to true only after
     * extraction, classpath addition and mixin registration have all succeeded.
     */
    private static boolean configured;

    private SimpleGuiApiRuntime() {
    }

    static synchronized void ensureConfigured() {
        if (configured) {
            return;
        }

        // If there is no minecraft container, the version is an empty string. That string matches
        // no variant, so select throws before any file work starts.
        String minecraftVersion = FabricLoader.getInstance()
            .getModContainer("minecraft")
            .map(container -> container.getMetadata().getVersion().getFriendlyString())
            .orElse("");
        RuntimeVariant selectedVariant = RuntimeVariant.select(minecraftVersion);

        try {
            // For example, version 1.21.4 gives <gameDir>/.fabric/simpleguiapi-universal/mc-1_21,
            // so each variant keeps its own cached jar.
            Path cacheDir = FabricLoader.getInstance().getGameDir()
                .resolve(".fabric")
                .resolve("simpleguiapi-universal")
                .resolve(selectedVariant.cacheKey());
            Files.createDirectories(cacheDir);

            addBundledJar(selectedVariant, cacheDir);

            // Registered only after the jar has been added to the classpath. If extraction throws,
            // no mixin configuration is added.
            Mixins.addConfiguration("simpleguiapi.client.mixins.json");

            // An IOException leaves the flag false, so a later call will retry the whole setup.
            configured = true;
            System.out.println("[SimpleGUIAPI] Selected runtime " + selectedVariant.directory() + " for Minecraft "
                + minecraftVersion + ".");
        } catch (IOException exception) {
            // Wraps only I/O failures. An unsupported version throws from select, outside this try
            // block.
            throw new IllegalStateException(
                "Failed to prepare Simple GUI API runtime for " + minecraftVersion + ".",
                exception
            );
        }
    }

    private static void addBundledJar(RuntimeVariant selectedVariant, Path cacheDir) throws IOException {
        Path jarPath = extractRuntimeJar(selectedVariant, cacheDir);
        FabricLauncherBase.getLauncher().addToClassPath(jarPath);
    }

    /**
     * The jar is copied again with REPLACE_EXISTING on every configured start, so the cached file
     * always matches the bundled one.
     */
    private static Path extractRuntimeJar(RuntimeVariant selectedVariant, Path cacheDir) throws IOException {
        String resourceName = resolveRuntimeResource(selectedVariant.directory());
        Path output = cacheDir.resolve(RUNTIME_JAR_NAME);
        try (InputStream input = SimpleGuiApiRuntime.class.getClassLoader().getResourceAsStream(resourceName)) {
            if (input == null) {
                throw new IOException("Missing bundled runtime jar: " + resourceName);
            }

            Files.copy(input, output, StandardCopyOption.REPLACE_EXISTING);
        }
        return output;
    }

    /**
     * For directory 1_21, the code first tries
     * META-INF/simpleguiapi/runtime/1_21/simpleguiapi-runtime.jar. Otherwise it takes the first
     * entry of the sorted scan.
     */
    private static String resolveRuntimeResource(String directory) throws IOException {
        String runtimeDirectory = RUNTIME_ROOT + "/" + directory;
        String stableResource = runtimeDirectory + "/" + RUNTIME_JAR_NAME;
        if (resourceExists(stableResource)) {
            return stableResource;
        }

        List<String> candidates = listRuntimeJarResources(runtimeDirectory);
        if (!candidates.isEmpty()) {
            return candidates.get(0);
        }

        throw new IOException(
            "Missing bundled runtime jar under " + runtimeDirectory + " (expected " + stableResource + " or any *.jar)."
        );
    }

    /**
     * Existence is tested by opening a stream, which the try block closes straight away.
     */
    private static boolean resourceExists(String resourceName) throws IOException {
        try (InputStream input = SimpleGuiApiRuntime.class.getClassLoader().getResourceAsStream(resourceName)) {
            return input != null;
        }
    }

    private static List<String> listRuntimeJarResources(String runtimeDirectory) throws IOException {
        List<String> candidates = new ArrayList<>();

        // The code source covers the class's own jar or classes root. The later getResources
        // results can list the same place again, and distinct removes any duplicate names.
        URL codeSource = SimpleGuiApiRuntime.class.getProtectionDomain().getCodeSource().getLocation();
        scanRuntimeLocation(codeSource, runtimeDirectory, candidates);

        Enumeration<URL> resources = SimpleGuiApiRuntime.class.getClassLoader().getResources(runtimeDirectory);
        while (resources.hasMoreElements()) {
            scanRuntimeLocation(resources.nextElement(), runtimeDirectory, candidates);
        }

        // The key is false for names ending in /simpleguiapi-runtime.jar, and false sorts first.
        // The rest are natural order, so [x/b.jar, x/a.jar] becomes [x/a.jar, x/b.jar].
        return candidates.stream()
            .distinct()
            .sorted(Comparator.comparing((String name) -> !name.endsWith("/" + RUNTIME_JAR_NAME))
                .thenComparing(Comparator.naturalOrder()))
            .toList();
    }

    private static void scanRuntimeLocation(URL location, String runtimeDirectory, List<String> candidates)
        throws IOException {
        if (location == null) {
            return;
        }

        try {
            // A file URL that is a regular file is treated as a jar archive. A directory is
            // treated as an exploded classpath root or as the runtime directory itself.
            if ("file".equals(location.getProtocol())) {
                Path path = Path.of(location.toURI());
                if (Files.isRegularFile(path)) {
                    scanRuntimeJarFile(path, runtimeDirectory, candidates);
                    return;
                }

                Path runtimeDir = resolveRuntimeDirectory(path, runtimeDirectory);
                scanRuntimeDirectory(runtimeDir, runtimeDirectory, candidates);
                return;
            }

            if ("jar".equals(location.getProtocol())) {
                // For a jar URL, getFile returns something like file:/mods/m.jar!/META-INF/...,
                // and the text before !/ names the outer jar. Other protocols add nothing.
                String spec = location.getFile();
                int separator = spec.indexOf("!/");
                if (separator >= 0) {
                    URL jarUrl = new URL(spec.substring(0, separator));
                    scanRuntimeJarFile(Path.of(jarUrl.toURI()), runtimeDirectory, candidates);
                }
            }
        } catch (URISyntaxException exception) {
            throw new IOException("Failed to inspect bundled runtime resources at " + location + ".", exception);
        } catch (IllegalArgumentException exception) {
            throw new IOException("Failed to inspect bundled runtime resources at " + location + ".", exception);
        }
    }

    private static Path resolveRuntimeDirectory(Path path, String runtimeDirectory) {
        // Separators are converted to / so the check against the /-separated resource name also
        // works with Windows paths. A URL that already names the runtime directory is used as it
        // is.
        String normalizedPath = path.toAbsolutePath().normalize().toString().replace('\\', '/');
        if (normalizedPath.endsWith(runtimeDirectory)) {
            return path;
        }

        return path.resolve(runtimeDirectory);
    }

    private static void scanRuntimeDirectory(Path directory, String runtimeDirectory, List<String> candidates)
        throws IOException {
        if (!Files.isDirectory(directory)) {
            return;
        }

        // Lists only direct children, not subdirectories, and records each one as a
        // classpath-relative resource name.
        try (Stream<Path> stream = Files.list(directory)) {
            stream.filter(Files::isRegularFile)
                .map(file -> file.getFileName().toString())
                .filter(name -> name.endsWith(".jar"))
                .map(name -> runtimeDirectory + "/" + name)
                .forEach(candidates::add);
        }
    }

    private static void scanRuntimeJarFile(Path jarPath, String runtimeDirectory, List<String> candidates)
        throws IOException {
        if (!Files.isRegularFile(jarPath)) {
            return;
        }

        String prefix = runtimeDirectory + "/";
        try (JarFile jar = new JarFile(jarPath.toFile())) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String name = entry.getName();
                // Because the check uses a prefix, jars in nested folders under the runtime
                // directory also match, unlike in the directory scan.
                if (!entry.isDirectory() && name.startsWith(prefix) && name.endsWith(".jar")) {
                    candidates.add(name);
                }
            }
        }
    }

    private record RuntimeVariant(String directory, String cacheKey) {
        private static RuntimeVariant select(String minecraftVersion) {
            // Lowercasing makes the match case-insensitive, and a null version is treated as
            // empty. 1.21 and 1.21.4 select 1_21, but 1.210 does not, because a dot must follow
            // 1.21.
            String normalized = minecraftVersion == null ? "" : minecraftVersion.toLowerCase(Locale.ROOT);
            if (normalized.equals("1.21") || normalized.startsWith("1.21.")) {
                return new RuntimeVariant("1_21", "mc-1_21");
            }

            if (normalized.startsWith("26.1")) {
                return new RuntimeVariant("26_1", "mc-26_1");
            }

            throw new IllegalStateException(
                "simpleguiapi supports Minecraft 1.21.x and 26.1.x, but found " + minecraftVersion + "."
            );
        }
    }
}
