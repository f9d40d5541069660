/*
 * Chooses the runtime build that matches the running Minecraft version and copies that bundled jar
 * out of this mod's resources into a per-process folder under the game directory. It then adds the
 * jar to the launcher's class path and registers the client mixin configuration. ensureConfigured
 * is the single entry point, and a synchronized static flag makes the work happen once per
 * process. The jar resource is tried first under its preferred name. Failing that, this mod's code
 * source and matching class-path roots are scanned for any jar under the variant folder; each root
 * may be an unpacked directory or a jar.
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
     * The process id gives each running game its own extraction folder, so two launches sharing a
     * game directory do not overwrite each other's jar.
     */
    private static final String PROCESS_CACHE_KEY =
            "process-" + ProcessHandle.current().pid();
    /**
     * Read and written only under the class lock taken by ensureConfigured. It is set only after
     * every step succeeds, so a failed attempt is retried on the next call.
     */
    private static boolean configured;

    private SimpleGuiApiRuntime() {
    }

    static synchronized void ensureConfigured() {
        if (configured) {
            return;
        }

        // If no minecraft container is found, the version is an empty string, which select rejects
        // with IllegalStateException.
        String gameVersion = FabricLoader.getInstance()
                .getModContainer("minecraft")
                .map(container -> container.getMetadata().getVersion().getFriendlyString())
                .orElse("");
        // Selection happens outside the try, so an unsupported version escapes with its own
        // message rather than the preparation-failure one.
        RuntimeVariant variant = RuntimeVariant.select(gameVersion);
        try {
            // For Minecraft 1.21.4 this is
            // <gameDir>/.fabric/simpleguiapi-universal/mc-1_21/process-<pid>.
            Path extractionDir = FabricLoader.getInstance()
                    .getGameDir()
                    .resolve(".fabric")
                    .resolve("simpleguiapi-universal")
                    .resolve(variant.cacheKey())
                    .resolve(PROCESS_CACHE_KEY);
            Files.createDirectories(extractionDir);
            // This launch's folder and its copy of the runtime jar go when the game exits.
            extractionDir.toFile().deleteOnExit();

            addBundledJar(variant, extractionDir);
            // Reached only once the jar has been added, so a failed extraction leaves the mixin
            // configuration unregistered.
            Mixins.addConfiguration("simpleguiapi.client.mixins.json");

            configured = true;
            System.out.println("[SimpleGUIAPI] Selected runtime " + variant.directory()
                    + " for Minecraft " + gameVersion + ".");
        } catch (IOException exception) {
            throw new IllegalStateException(
                    "Failed to prepare Simple GUI API runtime for " + gameVersion + ".",
                    exception
            );
        }
    }

    private static void addBundledJar(RuntimeVariant variant, Path extractionDir) throws IOException {
        Path runtimeJar = extractRuntimeJar(variant, extractionDir);
        // Goes through Fabric's launcher so the runtime classes are loaded by the game's own class
        // loader.
        FabricLauncherBase.getLauncher().addToClassPath(runtimeJar, new String[0]);
    }

    private static Path extractRuntimeJar(RuntimeVariant variant, Path extractionDir) throws IOException {
        String resourcePath = resolveRuntimeResource(variant.directory());
        Path path = extractionDir.resolve(RUNTIME_JAR_NAME);
        try (InputStream input = SimpleGuiApiRuntime.class.getClassLoader().getResourceAsStream(resourcePath)) {
            if (input == null) {
                throw new IOException("Missing bundled runtime jar: " + resourcePath);
            }

            // REPLACE_EXISTING lets a jar already sitting at this path be overwritten instead of
            // failing the copy.
            Files.copy(
                    input,
                    path,
                    StandardCopyOption.REPLACE_EXISTING
            );
        }
        // Registered after its folder; deleteOnExit runs in reverse registration order, so the
        // file is removed first and the folder is empty when its turn comes.
        path.toFile().deleteOnExit();
        return path;
    }

    /**
     * For variant 1_21 this first tries
     * META-INF/simpleguiapi/runtime/1_21/simpleguiapi-runtime.jar, then takes the first jar the
     * scan sorts to the front of that folder.
     */
    private static String resolveRuntimeResource(String variantDir) throws IOException {
        String baseDir = RUNTIME_ROOT + "/" + variantDir;
        String preferred = baseDir + "/" + RUNTIME_JAR_NAME;
        // The existence check opens a stream only to test it for null and closes it straight away.
        if (resourceExists(preferred)) {
            return preferred;
        }

        List<String> candidates = listRuntimeJarResources(baseDir);
        if (!candidates.isEmpty()) {
            return candidates.get(0);
        }
        throw new IOException("Missing bundled runtime jar under " + baseDir
                + " (expected " + preferred + " or any *.jar).");
    }

    private static boolean resourceExists(String resourcePath) throws IOException {
        try (InputStream input = SimpleGuiApiRuntime.class.getClassLoader().getResourceAsStream(resourcePath)) {
            return input != null;
        }
    }

    private static List<String> listRuntimeJarResources(String baseDir) throws IOException {
        List<String> candidates = new ArrayList<>();
        // The code source covers running from this mod's own jar or output folder; getResources
        // then adds every other class-path root that contains the variant folder.
        scanRuntimeLocation(SimpleGuiApiRuntime.class.getProtectionDomain().getCodeSource().getLocation(), baseDir, candidates);

        var resources = SimpleGuiApiRuntime.class.getClassLoader().getResources(baseDir);
        while (resources.hasMoreElements()) {
            scanRuntimeLocation(resources.nextElement(), baseDir, candidates);
        }

        // distinct drops duplicates when the code source and getResources report the same root.
        // Names ending in /simpleguiapi-runtime.jar sort first because false orders before true,
        // then the rest go alphabetically, so a.jar comes before b.jar.
        return candidates.stream()
                .distinct()
                .sorted(
                        Comparator.comparing((String name) -> !name.endsWith("/" + RUNTIME_JAR_NAME))
                                .thenComparing(Comparator.naturalOrder())
                )
                .toList();
    }

    private static void scanRuntimeLocation(URL location, String baseDir, List<String> candidates) throws IOException {
        if (location == null) {
            return;
        }

        try {
            if ("file".equals(location.getProtocol())) {
                // A file URL is either a jar on disk or a plain directory, as in an unpacked
                // development build.
                Path path = Path.of(location.toURI());
                if (Files.isRegularFile(path)) {
                    scanRuntimeJarFile(path, baseDir, candidates);
                    return;
                }

                Path directory = resolveRuntimeDirectory(path, baseDir);
                scanRuntimeDirectory(directory, baseDir, candidates);
                return;
            }

            if ("jar".equals(location.getProtocol())) {
                String file = location.getFile();
                // getFile on jar:file:/mods/x.jar!/META-INF/... yields
                // file:/mods/x.jar!/META-INF/..., and the part before !/ is the jar's own file
                // URL; a URL without !/ is ignored.
                int separator = file.indexOf("!/");
                if (separator < 0) {
                    return;
                }

                URL jarUrl = new URL(file.substring(0, separator));
                scanRuntimeJarFile(Path.of(jarUrl.toURI()), baseDir, candidates);
            }
        } catch (URISyntaxException | IllegalArgumentException exception) {
            throw new IOException("Failed to inspect bundled runtime resources at " + location + ".", exception);
        }
    }

    private static Path resolveRuntimeDirectory(Path root, String baseDir) {
        // A code-source root such as build/classes needs baseDir appended, while a getResources
        // URL already points at the variant folder; comparing the slash-normalized path keeps
        // baseDir from being appended twice.
        String normalized = root.toAbsolutePath().normalize().toString().replace('\\', '/');
        if (normalized.endsWith(baseDir)) {
            return root;
        }
        return root.resolve(baseDir);
    }

    private static void scanRuntimeDirectory(Path directory, String baseDir, List<String> candidates) throws IOException {
        if (!Files.isDirectory(directory)) {
            return;
        }

        // Only direct children are listed. Each jar name is recorded as a resource path under
        // baseDir so getResourceAsStream can load it later.
        try (Stream<Path> entries = Files.list(directory)) {
            entries.filter(Files::isRegularFile)
                    .map(path -> path.getFileName().toString())
                    .filter(name -> name.endsWith(".jar"))
                    .map(name -> baseDir + "/" + name)
                    .forEach(candidates::add);
        }
    }

    private static void scanRuntimeJarFile(Path jarPath, String baseDir, List<String> candidates) throws IOException {
        if (!Files.isRegularFile(jarPath)) {
            return;
        }

        String prefix = baseDir + "/";
        try (JarFile jarFile = new JarFile(jarPath.toFile())) {
            var entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String name = entry.getName();
                // Only the prefix is checked, so jars in subfolders below the variant folder also
                // count; directory entries and non-jar files are skipped.
                if (entry.isDirectory() || !name.startsWith(prefix) || !name.endsWith(".jar")) {
                    continue;
                }
                candidates.add(name);
            }
        }
    }

    /**
     * directory is the resource folder under RUNTIME_ROOT, and cacheKey is the extraction folder
     * name under the game directory.
     */
    private record RuntimeVariant(String directory, String cacheKey) {
        private static RuntimeVariant select(String gameVersion) {
            // Lowercasing makes the checks case-insensitive, and a null version is treated as
            // empty.
            String version = gameVersion == null ? "" : gameVersion.toLowerCase(Locale.ROOT);
            // This must be checked before the general 1.21 rule, which would otherwise catch it
            // through the 1.21. prefix; 1.21.1 gets 1_21_1 while 1.21.3 gets 1_21.
            if (version.equals("1.21.1")) {
                return new RuntimeVariant("1_21_1", "mc-1_21_1");
            }
            if (version.equals("1.21") || version.startsWith("1.21.")) {
                return new RuntimeVariant("1_21", "mc-1_21");
            }
            // These are prefix matches, so any version string starting with the prefix, including
            // suffixed snapshot forms, selects that variant.
            if (version.startsWith("26.3")) {
                return new RuntimeVariant("26_3", "mc-26_3");
            }
            if (version.startsWith("26.2")) {
                return new RuntimeVariant("26_2", "mc-26_2");
            }
            if (version.startsWith("26.1")) {
                return new RuntimeVariant("26_1", "mc-26_1");
            }
            throw new IllegalStateException(
                    MOD_ID + " supports Minecraft 1.21.x, 26.1.x, 26.2.x, and 26.3 snapshots, but found " + gameVersion + "."
            );
        }
    }
}
