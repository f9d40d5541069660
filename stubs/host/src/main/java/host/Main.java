// Stand-in for the NeoForge launcher: a game class loader over the Minecraft stand-in and the mod jars, whose
// classes pass through the real Mixin; reads each mod's neoforge.mods.toml, adds its mixin configs, constructs
// its @Mod classes, then hands over to host.game.Commands (loaded in the game class loader) to run the game.
// With --fabric it is Fabric's launcher instead: the Fabric stand-in joins the game class loader and
// host.game.Fabric starts the mods from their fabric.mod.json.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.loading.FMLLoader;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Main {
    public static final String MINECRAFT_VERSION = "1.21.11";
    public static final String NEOFORGE_VERSION = "21.11.0";
    private static final String MOD_ANNOTATION = "Lnet/neoforged/fml/common/Mod;";
    public static boolean fabric;

    private Main() {
    }

    /** Arguments: [--fabric] [--gameDir dir] [mod jar or folder]... [script file]. Without mods, every jar in gameDir/mods. */
    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of("run");
        List<Path> mods = new ArrayList<>();
        Path script = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--gameDir")) {
                gameDir = Path.of(args[++i]);
            } else if (args[i].equals("--fabric")) {
                fabric = true;
            } else if (args[i].endsWith(".jar") || Files.isDirectory(Path.of(args[i]))) {
                mods.add(Path.of(args[i]).toAbsolutePath());
            } else {
                script = Path.of(args[i]);
            }
        }
        gameDir = gameDir.toAbsolutePath().normalize();
        Files.createDirectories(gameDir.resolve("mods"));
        Files.createDirectories(gameDir.resolve("config")); // as FML does at start
        if (mods.isEmpty()) {
            try (Stream<Path> jars = Files.list(gameDir.resolve("mods"))) {
                jars.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(mods::add);
            }
        }
        new FMLLoader(new FMLLoader.VersionInfo(MINECRAFT_VERSION, NEOFORGE_VERSION), new FMLLoader.ProgramArgs(gameDir));

        // The game class loader: Minecraft (jars in game/ beside host.jar; for Fabric also fabric/), this jar
        // (for host.game), the mods.
        Path hostJar = Path.of(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<URL> urls = new ArrayList<>();
        try (Stream<Path> jars = Stream.concat(Files.list(hostJar.resolveSibling("game")),
                fabric ? Files.list(hostJar.resolveSibling("fabric")) : Stream.empty())) {
            for (Path jar : jars.sorted().toList()) {
                urls.add(jar.toUri().toURL());
            }
        }
        urls.add(hostJar.toUri().toURL());
        for (Path mod : mods) {
            urls.add(mod.toUri().toURL());
        }
        GameClassLoader loader = new GameClassLoader(urls.toArray(URL[]::new), Main.class.getClassLoader());

        // Mixin: service, environment, each mod's configs, then the transformer in the DEFAULT phase.
        System.setProperty("mixin.service", HostMixinService.class.getName());
        HostMixinService.loader = loader;
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Map<ModContainer, List<String>> modClasses = new LinkedHashMap<>();
        for (Path mod : fabric ? List.<Path>of() : mods) {
            readMod(mod, modClasses);
        }
        loader.transformer = HostMixinService.startTransformer();
        Thread.currentThread().setContextClassLoader(loader);

        for (Map.Entry<ModContainer, List<String>> entry : modClasses.entrySet()) {
            ModLoadingContext.get().setActiveContainer(entry.getKey());
            for (String className : entry.getValue()) {
                System.out.println("[host] Constructing " + entry.getKey().getModId() + " (" + className + ")");
                Class.forName(className, true, loader).getConstructor().newInstance();
            }
        }
        ModLoadingContext.get().setActiveContainer(null);
        if (fabric) {
            Class.forName("host.game.Fabric", true, loader).getMethod("start", Path.class).invoke(null, gameDir);
        }

        BufferedReader input = new BufferedReader(new InputStreamReader(
                script == null ? System.in : Files.newInputStream(script), StandardCharsets.UTF_8));
        Class.forName("host.game.Commands", true, loader)
                .getMethod("run", Path.class, List.class, BufferedReader.class)
                .invoke(null, gameDir, mods, input);
    }

    /** Reads the mod's META-INF/neoforge.mods.toml (mod ids, mixin configs) and finds its @Mod classes. */
    private static void readMod(Path mod, Map<ModContainer, List<String>> modClasses) throws IOException {
        try (FileSystem jar = Files.isDirectory(mod) ? null : FileSystems.newFileSystem(mod)) {
            Path root = jar == null ? mod : jar.getPath("/");
            Path toml = root.resolve("META-INF/neoforge.mods.toml");
            if (!Files.exists(toml)) {
                System.out.println("[host] Skipping " + mod + ": no META-INF/neoforge.mods.toml");
                return;
            }
            Map<String, ModContainer> containers = new LinkedHashMap<>();
            String table = "";
            for (String line : Files.readAllLines(toml)) {
                line = line.strip();
                if (line.startsWith("[")) {
                    table = line;
                } else if (line.matches("\\w+\\s*=\\s*\".*\".*")) {
                    String key = line.substring(0, line.indexOf('=')).strip();
                    String value = line.substring(line.indexOf('"') + 1, line.indexOf('"', line.indexOf('"') + 1));
                    if (table.equals("[[mods]]") && key.equals("modId")) {
                        containers.put(value, new ModContainer(value));
                        modClasses.put(containers.get(value), new ArrayList<>());
                    } else if (table.equals("[[mixins]]") && key.equals("config")) {
                        Mixins.addConfiguration(value);
                    }
                }
            }
            List<Path> classes;
            try (Stream<Path> files = Files.walk(root)) {
                classes = files.filter(p -> p.toString().endsWith(".class")).sorted().toList();
            }
            for (Path file : classes) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                for (AnnotationNode annotation : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
                    int value = annotation.desc.equals(MOD_ANNOTATION) ? annotation.values.indexOf("value") : -1;
                    ModContainer container = value < 0 ? null : containers.get(annotation.values.get(value + 1));
                    if (container != null) {
                        modClasses.get(container).add(node.name.replace('/', '.'));
                    }
                }
            }
        }
    }
}
