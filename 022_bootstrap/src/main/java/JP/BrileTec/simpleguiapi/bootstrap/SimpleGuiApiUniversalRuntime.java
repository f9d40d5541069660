/*
 * Bootstraps a version-specific runtime jar inside a Forge or NeoForge mod and hands control to it
 * through reflection. The first call to launch, registerConfigScreen, prepareForMixins or
 * selectedMixins reads the Minecraft version, picks a variant, copies the bundled runtime jar and
 * its nested jars into a cache under the game directory, and builds a RuntimeClassLoader over
 * them. That loader becomes the fallback loader of the loader that loaded this class, so lookups
 * can pass in both directions; per-thread guards stop the cycle from recursing. The static state
 * is set once and shared by the synchronized entry methods.
 */
package JP.BrileTec.simpleguiapi.bootstrap;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

final class SimpleGuiApiUniversalRuntime {
    private static final String MOD_ID = "simpleguiapi";
    private static final String DISPLAY_NAME = "Simple GUI API";
    /**
     * Classpath root of the bundled runtimes; the jar for a loader and variant sits at
     * RUNTIME_ROOT/<loader id>/<variant directory>/RUNTIME_JAR_NAME.
     */
    private static final String RUNTIME_ROOT = "META-INF/simpleguiapi/runtime";
    private static final String RUNTIME_JAR_NAME = "simpleguiapi-runtime.jar";

    /**
     * Classes under this prefix are looked up in the runtime jars first when they are not
     * bridge-first; other non-bridge-first classes reach the runtime jars only after both outside
     * loaders miss.
     */
    private static final String OWNED_PACKAGE_PREFIX = "JP.BrileTec.simpleguiapi.";
    /**
     * Named classes that RuntimeClassLoader always takes from the bridge side, even though they
     * fall under the owned prefix.
     */
    private static final Set<String> EXTRA_BRIDGE_FIRST_CLASSES = Set.of(
        "JP.BrileTec.simpleguiapi.client.SimpleGuiOptionsBridge"
    );
    /**
     * Resource-path forms of bridge-first entries; isBridgeFirstResource checks them exactly as
     * given.
     */
    private static final Set<String> EXTRA_BRIDGE_FIRST_RESOURCES = Set.of(
        "JP/BrileTec/simpleguiapi/client/SimpleGuiOptionsBridge.class"
    );
    /**
     * Empty here, so only the built-in prefixes in isBridgeFirstClass apply.
     */
    private static final Set<String> EXTRA_BRIDGE_FIRST_PACKAGE_PREFIXES = Set.of(
    );
    private static final Set<String> EXTRA_BRIDGE_FIRST_RESOURCE_PREFIXES = Set.of(
    );

    /**
     * Set only after ensureConfigured has finished every step; if a step throws it stays false and
     * the next call starts over.
     */
    private static boolean configured;
    /**
     * The single loader over the extracted jars; null until configuration succeeds, and used as
     * the context loader while entrypoints and config screens are created.
     */
    private static RuntimeClassLoader runtimeClassLoader;
    private static RuntimeVariant selectedVariant;

    private SimpleGuiApiUniversalRuntime() {
    }

    /**
     * Configuration must come first because invokeEntrypoint loads through runtimeClassLoader,
     * which is null before it.
     */
    static synchronized void launch(LoaderKind kind, String entrypointClass) {
        ensureConfigured(kind);
        invokeEntrypoint(entrypointClass);
    }

    /**
     * ClassNotFoundException is caught before its supertype ReflectiveOperationException, so a
     * missing loader config-screen API is only logged, while any other reflective failure aborts
     * with an exception.
     */
    static synchronized void registerConfigScreen(LoaderKind kind, String configScreenClass, String factoryMethod) {
        ensureConfigured(kind);
        try {
            if (kind == LoaderKind.FORGE) {
                registerForgeConfigScreen(configScreenClass, factoryMethod);
            } else {
                registerNeoForgeConfigScreen(configScreenClass, factoryMethod);
            }
        } catch (ClassNotFoundException exception) {
            System.out.println("[" + DISPLAY_NAME + "] Config screen API unavailable for " + kind.id() + ".");
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to register Simple GUI API config screen for " + kind.id() + ".", exception);
        }
    }

    /**
     * The config-screen factory interface is implemented with a dynamic proxy; every non-Object
     * call on it builds the screen from the runtime loader.
     */
    private static void registerNeoForgeConfigScreen(String configScreenClass, String factoryMethod)
        throws ReflectiveOperationException {
        Class<?> factoryInterface = Class.forName("net.neoforged.neoforge.client.gui.IConfigScreenFactory");
        Object factoryProxy = Proxy.newProxyInstance(
            factoryInterface.getClassLoader(),
            new Class<?>[] {factoryInterface},
            (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) {
                    return handleObjectMethod(proxy, method, args);
                }
                // The second call argument is taken as the parent screen; with fewer than two
                // arguments the parent is null, which findConstructor and findFactoryMethod accept
                // for any single parameter type.
                Object parent = args != null && args.length > 1 ? args[1] : null;
                return createRuntimeConfigScreen(configScreenClass, factoryMethod, parent);
            }
        );

        Object modLoadingContext = Class.forName("net.neoforged.fml.ModLoadingContext").getMethod("get").invoke(null);
        Object container = modLoadingContext.getClass().getMethod("getActiveContainer").invoke(modLoadingContext);
        // The proxy is registered directly first; when no registerExtensionPoint overload accepts
        // the proxy's type, it is registered again wrapped in a Supplier.
        try {
            registerExtensionPoint(container, factoryInterface, factoryProxy);
        } catch (NoSuchMethodException ignored) {
            registerExtensionPoint(container, factoryInterface, (Supplier<Object>) () -> factoryProxy);
        }
    }

    /**
     * The factory class is built from a Function that creates the runtime screen for a given
     * parent; the container's extension point receives it through a Supplier.
     */
    private static void registerForgeConfigScreen(String configScreenClass, String factoryMethod) throws ReflectiveOperationException {
        Class<?> factoryClass = Class.forName("net.minecraftforge.client.ConfigScreenHandler$ConfigScreenFactory");
        Function<Object, Object> factory = parent -> createRuntimeConfigScreen(configScreenClass, factoryMethod, parent);
        Object factoryInstance = factoryClass.getConstructor(Function.class).newInstance(factory);
        Object modLoadingContext = Class.forName("net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext")
            .getMethod("get")
            .invoke(null);
        Object container = modLoadingContext.getClass().getMethod("getContainer").invoke(modLoadingContext);

        registerExtensionPoint(container, factoryClass, (Supplier<Object>) () -> factoryInstance);
    }

    /**
     * Scans the container's public methods for a two-argument registerExtensionPoint whose first
     * parameter is a Class and whose second accepts the instance's runtime class; the first match
     * in getMethods order is called. A lambda cast to Supplier matches an overload taking
     * Supplier. With no match it throws NoSuchMethodException, which the NeoForge path uses to
     * retry with a Supplier.
     */
    private static void registerExtensionPoint(Object container, Class<?> pointClass, Object pointInstance)
        throws ReflectiveOperationException {
        for (Method method : container.getClass().getMethods()) {
            if (!"registerExtensionPoint".equals(method.getName())) {
                continue;
            }
            Class<?>[] parameters = method.getParameterTypes();
            if (parameters.length == 2
                && Class.class.isAssignableFrom(parameters[0])
                && parameters[1].isAssignableFrom(pointInstance.getClass())) {
                method.setAccessible(true);
                method.invoke(container, pointClass, pointInstance);
                return;
            }
        }
        throw new NoSuchMethodException(container.getClass().getName() + ".registerExtensionPoint");
    }

    /**
     * The context loader is switched to runtimeClassLoader for the duration of screen creation and
     * restored in finally, even when creation throws.
     */
    private static Object createRuntimeConfigScreen(String configScreenClass, String factoryMethod, Object parent) {
        Thread currentThread = Thread.currentThread();
        ClassLoader previousContextLoader = currentThread.getContextClassLoader();
        currentThread.setContextClassLoader(runtimeClassLoader);
        try {
            Class<?> configScreen = Class.forName(configScreenClass, true, runtimeClassLoader);
            // With no factory method name, the screen is built through a one-argument constructor
            // that accepts the parent; otherwise a named one-argument method is used.
            if (factoryMethod == null || factoryMethod.isBlank()) {
                Constructor<?> constructor = findConstructor(configScreen, new Object[] {parent});
                if (constructor == null) {
                    throw new NoSuchMethodException(configScreenClass + "(Screen)");
                }
                constructor.setAccessible(true);
                return constructor.newInstance(parent);
            }
            Method method = findFactoryMethod(configScreen, factoryMethod, parent);
            if (method == null) {
                throw new NoSuchMethodException(configScreenClass + "." + factoryMethod + "(Screen)");
            }
            method.setAccessible(true);
            // The method is invoked with a null receiver, so the named factory method must be
            // static.
            return method.invoke(null, parent);
        } catch (InvocationTargetException exception) {
            Throwable cause = exception.getCause();
            if (cause instanceof RuntimeException runtimeException) {
                throw runtimeException;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException("Simple GUI API config screen factory failed.", cause);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Simple GUI API config screen factory not found: " + configScreenClass, exception);
        } finally {
            currentThread.setContextClassLoader(previousContextLoader);
        }
    }

    /**
     * Only methods declared on the type itself are searched, not inherited ones. A null parent
     * matches any single-parameter method of that name, so with overloads the pick follows
     * getDeclaredMethods order, which the JVM does not define.
     */
    private static Method findFactoryMethod(Class<?> type, String name, Object parent) {
        for (Method method : type.getDeclaredMethods()) {
            if (!name.equals(method.getName())) {
                continue;
            }
            Class<?>[] parameters = method.getParameterTypes();
            if (parameters.length == 1 && (parent == null || parameters[0].isAssignableFrom(parent.getClass()))) {
                return method;
            }
        }
        return null;
    }

    /**
     * Returns the first declared constructor whose arity equals the argument count and whose
     * parameter types accept each non-null argument; a null argument matches any parameter type.
     * For a single parent of class TitleScreen, a constructor taking Screen matches when
     * TitleScreen extends Screen.
     */
    private static Constructor<?> findConstructor(Class<?> type, Object[] arguments) {
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            Class<?>[] parameters = constructor.getParameterTypes();
            if (parameters.length != arguments.length) {
                continue;
            }
            boolean matches = true;
            for (int i = 0; i < parameters.length; i++) {
                Object argument = arguments[i];
                if (argument != null && !parameters[i].isAssignableFrom(argument.getClass())) {
                    matches = false;
                    break;
                }
            }
            if (matches) {
                return constructor;
            }
        }
        return null;
    }

    /**
     * Gives the proxy identity semantics: equal only to itself, hashed by identity, and a fixed
     * label for toString.
     */
    private static Object handleObjectMethod(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if ("toString".equals(name)) {
            return DISPLAY_NAME + " config screen factory";
        }
        if ("hashCode".equals(name)) {
            return System.identityHashCode(proxy);
        }
        if ("equals".equals(name)) {
            return args != null && args.length == 1 && proxy == args[0];
        }
        throw new UnsupportedOperationException(name);
    }

    static synchronized void prepareForMixins(LoaderKind kind) {
        ensureConfigured(kind);
    }

    /**
     * Builds the mixin config name from the loader, variant and side, then returns the entries of
     * its "mixins" array followed by its "client" array. For NEOFORGE, variant 1_21 and a package
     * ending in ".client", the file read is simpleguiapi.neoforge.1_21.client.mixins.json. A
     * missing file yields an empty list.
     */
    static synchronized List<String> selectedMixins(LoaderKind kind, String mixinPackage) {
        ensureConfigured(kind);
        boolean clientBootstrap = mixinPackage != null && mixinPackage.endsWith(".client");
        String config = kind.mixinConfig(MOD_ID, selectedVariant, clientBootstrap);
        List<String> mixins = new ArrayList<>();
        mixins.addAll(readMixinList(config, "mixins"));
        mixins.addAll(readMixinList(config, "client"));
        return mixins;
    }

    private static void ensureConfigured(LoaderKind kind) {
        if (configured) {
            return;
        }
        // The version decides the variant, and the variant decides the cache folder, jar resource
        // and mixin config names, so it is read before anything else.
        String minecraftVersion = minecraftVersion(kind);
        selectedVariant = RuntimeVariant.select(minecraftVersion);
        try {
            // For NeoForge on 1.21.x this is <gameDir>/.simpleguiapi-universal/neoforge/mc-1_21;
            // each loader and variant gets its own folder, so switching versions does not reuse
            // another variant's jars.
            Path cacheDirectory = gameDir(kind)
                .resolve(".simpleguiapi-universal")
                .resolve(kind.id())
                .resolve(selectedVariant.cacheKey());
            Files.createDirectories(cacheDirectory);

            Path bundledRuntimeJar = extractRuntimeJar(kind, selectedVariant.directory(), cacheDirectory);
            List<Path> runtimeJars = new ArrayList<>();
            runtimeJars.add(bundledRuntimeJar);
            // The bundled jar is listed first, so URLClassLoader searches it before any nested jar
            // for the same class or resource.
            runtimeJars.addAll(extractNestedJarJars(bundledRuntimeJar, cacheDirectory.resolve("jarjar")));

            ClassLoader bridge = SimpleGuiApiUniversalRuntime.class.getClassLoader();
            // The bridge's current fallback is read before it is replaced, so the new loader can
            // still delegate to it and the earlier chain stays reachable.
            ClassLoader previousFallback = readFallbackClassLoader(bridge);
            runtimeClassLoader = new RuntimeClassLoader(toUrls(runtimeJars), bridge, previousFallback, OWNED_PACKAGE_PREFIX);
            // From here on, classes the bridge cannot find are sought in the runtime loader; the
            // bridge loader must expose a public setFallbackClassLoader(ClassLoader) or
            // configuration fails.
            setFallbackClassLoader(bridge, runtimeClassLoader);
            // Forge keeps the runtime loader as the thread's context loader after configuration,
            // while NeoForge keeps the bridge.
            Thread.currentThread().setContextClassLoader(kind == LoaderKind.FORGE ? runtimeClassLoader : bridge);

            // Set after every step above has succeeded, so a partly failed setup is redone on the
            // next call.
            configured = true;
            System.out.println("[" + DISPLAY_NAME + "] Selected " + kind.id() + " runtime " + selectedVariant.directory()
                + " for Minecraft " + minecraftVersion + ".");
        } catch (IOException exception) {
            throw new IllegalStateException("Failed to prepare Simple GUI API runtime for Minecraft " + minecraftVersion + ".", exception);
        }
    }

    /**
     * Loads the entrypoint class with initialization and runs its public or non-public no-argument
     * constructor; the constructor itself is the entry action. The context loader is restored
     * afterwards whether or not it throws.
     */
    private static void invokeEntrypoint(String entrypointClass) {
        Thread currentThread = Thread.currentThread();
        ClassLoader previousContextLoader = currentThread.getContextClassLoader();
        currentThread.setContextClassLoader(runtimeClassLoader);
        try {
            Class<?> type = Class.forName(entrypointClass, true, runtimeClassLoader);
            type.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException exception) {
            Throwable cause = exception.getCause();
            if (cause instanceof RuntimeException runtimeException) {
                throw runtimeException;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException("Simple GUI API runtime entrypoint failed: " + entrypointClass, cause);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Simple GUI API runtime entrypoint not found: " + entrypointClass, exception);
        } finally {
            currentThread.setContextClassLoader(previousContextLoader);
        }
    }

    /**
     * Forge exposes the version through the static versionInfo() of its loader, NeoForge through
     * getCurrent().getVersionInfo(). String.valueOf turns a null version into "null", which
     * RuntimeVariant.select then rejects.
     */
    private static String minecraftVersion(LoaderKind kind) {
        try {
            if (kind == LoaderKind.FORGE) {
                Object versionInfo = Class.forName("net.minecraftforge.fml.loading.FMLLoader").getMethod("versionInfo").invoke(null);
                return String.valueOf(versionInfo.getClass().getMethod("mcVersion").invoke(versionInfo));
            }
            Object runtimeContext = Class.forName("net.neoforged.fml.loading.FMLLoader").getMethod("getCurrent").invoke(null);
            Object versionInfo = runtimeContext.getClass().getMethod("getVersionInfo").invoke(runtimeContext);
            return String.valueOf(versionInfo.getClass().getMethod("mcVersion").invoke(versionInfo));
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to detect Minecraft version for " + kind.id() + ".", exception);
        }
    }

    /**
     * Forge reads its GAMEDIR path holder; NeoForge asks the program arguments for getGameDir, or
     * for getOrDefault("gameDir", ".") when that method does not exist. A Path is returned as is,
     * a non-blank String is converted, and a null, blank or other value falls through to the
     * working directory.
     */
    private static Path gameDir(LoaderKind kind) {
        try {
            if (kind == LoaderKind.FORGE) {
                Object gameDir = Class.forName("net.minecraftforge.fml.loading.FMLPaths").getField("GAMEDIR").get(null);
                return (Path) gameDir.getClass().getMethod("get").invoke(gameDir);
            }

            Object runtimeContext = Class.forName("net.neoforged.fml.loading.FMLLoader").getMethod("getCurrent").invoke(null);
            Object programArgs = runtimeContext.getClass().getMethod("getProgramArgs").invoke(runtimeContext);
            try {
                Object gameDir = programArgs.getClass().getMethod("getGameDir").invoke(programArgs);
                if (gameDir instanceof Path path) {
                    return path;
                }
                if (gameDir instanceof String raw && !raw.isBlank()) {
                    return Path.of(raw);
                }
            } catch (NoSuchMethodException ignored) {
                Object gameDir = programArgs.getClass()
                    .getMethod("getOrDefault", String.class, String.class)
                    .invoke(programArgs, "gameDir", ".");
                if (gameDir instanceof Path path) {
                    return path;
                }
                if (gameDir instanceof String raw && !raw.isBlank()) {
                    return Path.of(raw);
                }
            }
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to resolve game directory for " + kind.id() + ".", exception);
        }
        return Path.of(".");
    }

    /**
     * For Forge on 1.21.x the resource is
     * META-INF/simpleguiapi/runtime/forge/1_21/simpleguiapi-runtime.jar. The cached copy is
     * overwritten on every configuration, so it always matches the jar shipped in the mod.
     */
    private static Path extractRuntimeJar(LoaderKind kind, String variantDirectory, Path cacheDirectory) throws IOException {
        String resourcePath = RUNTIME_ROOT + "/" + kind.id() + "/" + variantDirectory + "/" + RUNTIME_JAR_NAME;
        Path target = cacheDirectory.resolve(RUNTIME_JAR_NAME);
        try (InputStream input = SimpleGuiApiUniversalRuntime.class.getClassLoader().getResourceAsStream(resourcePath)) {
            if (input == null) {
                throw new IOException("Missing bundled runtime jar: " + resourcePath);
            }
            Files.copy(input, target, StandardCopyOption.REPLACE_EXISTING);
        }
        return target;
    }

    /**
     * Copies every file entry under META-INF/jarjar/ that ends in .jar into the destination folder
     * under its bare file name, so META-INF/jarjar/lib/a.jar becomes <destination>/a.jar. Existing
     * files are replaced. A missing runtime jar yields an empty list.
     */
    private static List<Path> extractNestedJarJars(Path runtimeJar, Path destination) throws IOException {
        List<Path> nestedJars = new ArrayList<>();
        if (!Files.isRegularFile(runtimeJar)) {
            return nestedJars;
        }
        Files.createDirectories(destination);
        try (JarFile jarFile = new JarFile(runtimeJar.toFile())) {
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String name = entry.getName();
                if (entry.isDirectory() || !name.startsWith("META-INF/jarjar/") || !name.endsWith(".jar")) {
                    continue;
                }
                Path target = destination.resolve(Path.of(name).getFileName().toString());
                try (InputStream input = jarFile.getInputStream(entry)) {
                    Files.copy(input, target, StandardCopyOption.REPLACE_EXISTING);
                }
                nestedJars.add(target);
            }
        }
        return nestedJars;
    }

    /**
     * Keeps the list order in the URL array, which sets the search order inside the runtime
     * loader.
     */
    private static URL[] toUrls(List<Path> paths) throws IOException {
        URL[] urls = new URL[paths.size()];
        for (int i = 0; i < paths.size(); i++) {
            urls[i] = paths.get(i).toUri().toURL();
        }
        return urls;
    }

    /**
     * Returns the bridge's existing fallbackClassLoader value when it is a loader other than the
     * bridge itself; a missing field, another type, a self-reference or denied access all give
     * null.
     */
    private static ClassLoader readFallbackClassLoader(ClassLoader classLoader) {
        Field field = findFallbackField(classLoader.getClass());
        if (field == null) {
            return null;
        }
        try {
            field.setAccessible(true);
            Object value = field.get(classLoader);
            if (value instanceof ClassLoader nested && nested != classLoader) {
                return nested;
            }
            return null;
        } catch (IllegalAccessException ignored) {
            return null;
        }
    }

    /**
     * Uses the public setter instead of writing the field, so failure here stops configuration
     * with an IllegalStateException.
     */
    private static void setFallbackClassLoader(ClassLoader classLoader, ClassLoader fallback) {
        try {
            Method method = classLoader.getClass().getMethod("setFallbackClassLoader", ClassLoader.class);
            method.invoke(classLoader, fallback);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to attach Simple GUI API runtime class loader.", exception);
        }
    }

    private static Field findFallbackField(Class<?> type) {
        return findField(type, "fallbackClassLoader");
    }

    /**
     * Walks from the given class up through its superclasses and returns the first declared field
     * of that name, private ones included; null when no class in the chain has it.
     */
    private static Field findField(Class<?> type, String name) {
        Class<?> current = type;
        while (current != null) {
            try {
                return current.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            }
        }
        return null;
    }

    /**
     * A missing resource is not an error and gives an empty list; only a read failure throws.
     */
    private static List<String> readMixinList(String resourcePath, String key) {
        try {
            try (InputStream input = SimpleGuiApiUniversalRuntime.class.getClassLoader().getResourceAsStream(resourcePath)) {
                if (input == null) {
                    return List.of();
                }
                return parseStringArray(new String(input.readAllBytes(), StandardCharsets.UTF_8), key);
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Failed to read selected mixin configuration " + resourcePath + ".", exception);
        }
    }

    /**
     * A minimal scan, not a full JSON parser: it finds the first occurrence of the quoted key,
     * takes the text between the next '[' and the first ']' after it, and collects each
     * double-quoted string in that span. For {"mixins": ["A", "b.C"]} and key "mixins" it returns
     * [A, b.C]. A missing key or bracket gives an empty list.
     */
    private static List<String> parseStringArray(String json, String key) {
        String keyPattern = "\"" + key + "\"";
        int keyIndex = json.indexOf(keyPattern);
        if (keyIndex < 0) {
            return List.of();
        }
        int startIndex = json.indexOf('[', keyIndex + keyPattern.length());
        if (startIndex < 0) {
            return List.of();
        }
        int endIndex = json.indexOf(']', startIndex + 1);
        if (endIndex < 0) {
            return List.of();
        }

        List<String> values = new ArrayList<>();
        String body = json.substring(startIndex + 1, endIndex);
        boolean inString = false;
        boolean escaped = false;
        StringBuilder current = new StringBuilder();
        for (int i = 0; i < body.length(); i++) {
            char value = body.charAt(i);
            // Characters outside quotes, such as commas and spaces, are skipped; an opening quote
            // starts a new value.
            if (!inString) {
                if (value == '"') {
                    inString = true;
                    current.setLength(0);
                }
                continue;
            }
            // A backslash makes the next character part of the value as it is, so \" keeps a quote
            // inside the string instead of ending it.
            if (escaped) {
                current.append(value);
                escaped = false;
                continue;
            }
            if (value == '\\') {
                escaped = true;
                continue;
            }
            if (value == '"') {
                values.add(current.toString());
                inString = false;
                continue;
            }
            current.append(value);
        }
        return values;
    }

    /**
     * Each constant carries the id used in cache folders, resource paths, log messages and mixin
     * config names.
     */
    enum LoaderKind {
        FORGE("forge"),
        NEOFORGE("neoforge");

        private final String id;

        LoaderKind(String id) {
            this.id = id;
        }

        String id() {
            return id;
        }

        String mixinConfig(String modId, RuntimeVariant variant, boolean clientBootstrap) {
            String side = clientBootstrap ? ".client" : "";
            return modId + "." + id + "." + variant.directory() + side + ".mixins.json";
        }
    }

    /**
     * directory names the bundled runtime and mixin config; cacheKey names the cache folder.
     */
    private record RuntimeVariant(String directory, String cacheKey) {
        /**
         * Compares the lower-cased version by prefix: "1.21" and "1.21.4" give 1_21, "26.1.2"
         * gives 26_1, "26.2" gives 26_2. Any other version, including null, throws and names the
         * supported lines.
         */
        private static RuntimeVariant select(String minecraftVersion) {
            String normalized = minecraftVersion == null ? "" : minecraftVersion.toLowerCase(Locale.ROOT);
            if (normalized.equals("1.21") || normalized.startsWith("1.21.")) {
                return new RuntimeVariant("1_21", "mc-1_21");
            }
            if (normalized.startsWith("26.1")) {
                return new RuntimeVariant("26_1", "mc-26_1");
            }
            if (normalized.startsWith("26.2")) {
                return new RuntimeVariant("26_2", "mc-26_2");
            }
            throw new IllegalStateException(MOD_ID + " supports Minecraft 1.21.x, 26.1.x, and 26.2.x, but found "
                + minecraftVersion + ".");
        }
    }

    /**
     * Loads from the extracted runtime jars with a null parent, so normal parent delegation is
     * replaced by the routing in loadClass and getResource. It delegates to the bridge, the
     * bridge's earlier fallback and the bridge's parent loaders; since the bridge in turn falls
     * back to this loader, the per-thread guards record names in flight to break the loop.
     */
    private static final class RuntimeClassLoader extends URLClassLoader {
        private final ClassLoader bridge;
        private final ClassLoader previousFallback;
        private final String ownedPackagePrefix;
        /**
         * Per-thread sets of class names and resource names currently being delegated out; a name
         * found here means the lookup has come back around and must end as not found.
         */
        private final ThreadLocal<Set<String>> delegationGuard = ThreadLocal.withInitial(HashSet::new);
        private final ThreadLocal<Set<String>> resourceDelegationGuard = ThreadLocal.withInitial(HashSet::new);

        static {
            // Registering as parallel capable makes getClassLoadingLock return a lock per class
            // name instead of locking the whole loader.
            registerAsParallelCapable();
        }

        private RuntimeClassLoader(URL[] urls, ClassLoader bridge, ClassLoader previousFallback, String ownedPackagePrefix) {
            super(urls, null);
            this.bridge = bridge;
            this.previousFallback = previousFallback;
            this.ownedPackagePrefix = ownedPackagePrefix;
        }

        // Platform and loader classes come from the bridge side; everything else is tried in the runtime jars first.
        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            // A class name already being delegated on this thread has come back through the
            // bridge's fallback, so failing here ends the cycle.
            if (delegationGuard.get().contains(name)) {
                throw new ClassNotFoundException(name);
            }
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                // net.fabricmc classes come only from the bridge and never from the runtime jars.
                if (loaded == null && name.startsWith("net.fabricmc.")) {
                    loaded = loadFrom(bridge, name);
                }
                if (loaded == null && name.startsWith("net.fabricmc.")) {
                    throw new ClassNotFoundException(name);
                }
                // JDK, mixin and loader classes come only from the bridge's parent loaders and the
                // system loader, not the bridge itself; if they miss, loading fails rather than
                // falling back to the runtime jars.
                if (loaded == null && isBridgeParentFirstClass(name)) {
                    loaded = loadFromBridgeExternal(name);
                }
                if (loaded == null && isBridgeParentFirstClass(name)) {
                    throw new ClassNotFoundException(name);
                }
                // Game and shared library classes come from the bridge, then from the earlier
                // fallback, and are never taken from the runtime jars.
                if (loaded == null && isBridgeFirstClass(name)) {
                    loaded = loadFrom(bridge, name);
                }
                if (loaded == null && isBridgeFirstClass(name)) {
                    loaded = loadFrom(previousFallback, name);
                }
                // Remaining classes: owned ones from the runtime jars first, then the earlier
                // fallback, the bridge, and finally the runtime jars for anything not owned. A
                // library present both outside and in the jars therefore resolves to the outside
                // copy.
                if (loaded == null && !isBridgeFirstClass(name)) {
                    loaded = findOwnedClass(name);
                }
                if (loaded == null && !isBridgeFirstClass(name)) {
                    loaded = loadFrom(previousFallback, name);
                }
                if (loaded == null && !isBridgeFirstClass(name)) {
                    loaded = loadFrom(bridge, name);
                }
                if (loaded == null && !isBridgeFirstClass(name)) {
                    loaded = findAnyClass(name);
                }
                if (loaded == null) {
                    throw new ClassNotFoundException(name);
                }
                if (resolve) {
                    resolveClass(loaded);
                }
                return loaded;
            }
        }

        @Override
        public URL getResource(String name) {
            // Resource lookup mirrors class lookup: bridge-first paths try the bridge and then the
            // earlier fallback; other paths try the runtime jars, then the earlier fallback, then
            // the bridge. A path already in flight on this thread returns null to break the cycle.
            if (resourceDelegationGuard.get().contains(name)) {
                return null;
            }
            URL resource = isBridgeFirstResource(name) ? resourceFrom(bridge, name) : null;
            if (resource != null) {
                return resource;
            }
            resource = isBridgeFirstResource(name) ? resourceFrom(previousFallback, name) : null;
            if (resource != null) {
                return resource;
            }
            resource = !isBridgeFirstResource(name) ? findResource(name) : null;
            if (resource != null) {
                return resource;
            }
            resource = !isBridgeFirstResource(name) ? resourceFrom(previousFallback, name) : null;
            if (resource != null) {
                return resource;
            }
            resource = !isBridgeFirstResource(name) ? resourceFrom(bridge, name) : null;
            return resource;
        }

        @Override
        public Enumeration<URL> getResources(String name) throws IOException {
            if (resourceDelegationGuard.get().contains(name)) {
                return Collections.emptyEnumeration();
            }
            LinkedHashSet<URL> resources = new LinkedHashSet<>();
            if (isBridgeFirstResource(name)) {
                addAll(resources, resourcesFrom(bridge, name));
                addAll(resources, resourcesFrom(previousFallback, name));
            } else {
                addAll(resources, findResources(name));
                addAll(resources, resourcesFrom(previousFallback, name));
                addAll(resources, resourcesFrom(bridge, name));
            }
            return Collections.enumeration(resources);
        }

        /**
         * These prefixes decide which classes are never taken from the runtime jars; names also
         * matching isBridgeParentFirstClass are settled earlier in loadClass and never get here.
         */
        private boolean isBridgeFirstClass(String name) {
            return EXTRA_BRIDGE_FIRST_CLASSES.contains(name)
                || EXTRA_BRIDGE_FIRST_PACKAGE_PREFIXES.stream().anyMatch(name::startsWith)
                || name.startsWith("java.")
                || name.startsWith("javax.")
                || name.startsWith("jdk.")
                || name.startsWith("sun.")
                || name.startsWith("com.sun.")
                || name.startsWith("net.minecraft.")
                || name.startsWith("com.mojang.")
                || name.startsWith("net.neoforged.")
                || name.startsWith("net.minecraftforge.")
                || name.startsWith("cpw.mods.")
                || name.startsWith("org.spongepowered.")
                || name.startsWith("com.llamalad7.")
                || name.startsWith("org.objectweb.asm.")
                || name.startsWith("it.unimi.dsi.fastutil.")
                || name.startsWith("com.google.")
                || name.startsWith("org.slf4j.")
                || name.startsWith("org.apache.");
        }

        /**
         * A subset of the bridge-first prefixes that are loaded past the bridge, straight from its
         * parent loaders.
         */
        private boolean isBridgeParentFirstClass(String name) {
            return name.startsWith("java.")
                || name.startsWith("javax.")
                || name.startsWith("jdk.")
                || name.startsWith("sun.")
                || name.startsWith("com.sun.")
                || name.startsWith("org.spongepowered.")
                || name.startsWith("net.neoforged.")
                || name.startsWith("net.minecraftforge.")
                || name.startsWith("cpw.mods.");
        }

        /**
         * Resource paths under the mod's own package are bridge-first, so they resolve from the
         * bridge side before the runtime jars.
         */
        private boolean isBridgeFirstResource(String name) {
            return EXTRA_BRIDGE_FIRST_RESOURCES.contains(name)
                || EXTRA_BRIDGE_FIRST_RESOURCE_PREFIXES.stream().anyMatch(name::startsWith)
                || name.startsWith("net/minecraft/")
                || name.startsWith("com/mojang/")
                || name.startsWith("net/neoforged/")
                || name.startsWith("net/minecraftforge/")
                || name.startsWith("cpw/mods/")
                || name.startsWith("org/spongepowered/")
                || name.startsWith("com/llamalad7/")
                || name.startsWith("org/objectweb/asm/")
                || name.startsWith("it/unimi/dsi/fastutil/")
                || name.startsWith("com/google/")
                || name.startsWith("org/slf4j/")
                || name.startsWith("org/apache/")
                || name.startsWith("net/fabricmc/")
                || name.startsWith("JP/BrileTec/simpleguiapi/");
        }

        /**
         * Limits the first runtime-jar lookup to classes under the owned prefix.
         */
        private Class<?> findOwnedClass(String name) {
            if (!name.startsWith(ownedPackagePrefix)) {
                return null;
            }
            return findAnyClass(name);
        }

        /**
         * Searches only this loader's jars, turning not found into null so loadClass can try the
         * next source.
         */
        private Class<?> findAnyClass(String name) {
            try {
                return findClass(name);
            } catch (ClassNotFoundException ignored) {
                return null;
            }
        }

        /**
         * Skips a null loader and this loader itself, sends bridge lookups through loadFromBridge,
         * and guards other delegations by name so a lookup that comes back here returns null.
         * Class not found becomes null.
         */
        private Class<?> loadFrom(ClassLoader classLoader, String name) {
            if (classLoader == null || classLoader == this) {
                return null;
            }
            try {
                if (classLoader == bridge) {
                    return loadFromBridge(name);
                }
                Set<String> guard = delegationGuard.get();
                if (!guard.add(name)) {
                    return null;
                }
                try {
                    return classLoader.loadClass(name);
                } finally {
                    guard.remove(name);
                }
            } catch (ClassNotFoundException ignored) {
                return null;
            }
        }

        /**
         * Marks the name as in flight before asking the bridge, so when the bridge falls back to
         * this loader, loadClass sees the mark and throws instead of recursing.
         */
        private Class<?> loadFromBridge(String name) throws ClassNotFoundException {
            Set<String> guard = delegationGuard.get();
            if (!guard.add(name)) {
                return null;
            }
            try {
                return bridge.loadClass(name);
            } finally {
                guard.remove(name);
            }
        }

        private ClassLoader bridgeParent() {
            return bridge == null ? null : bridge.getParent();
        }

        /**
         * Tries the parent loader mapped to the class's package first, then each other known
         * parent of the bridge in order; null when none has it.
         */
        private Class<?> loadFromBridgeExternal(String name) {
            Class<?> loaded = loadFrom(mappedBridgeParentLoader(name), name);
            if (loaded != null) {
                return loaded;
            }
            for (ClassLoader parent : bridgeParentLoaders()) {
                loaded = loadFrom(parent, name);
                if (loaded != null) {
                    return loaded;
                }
            }
            return null;
        }

        /**
         * Reads the bridge's packageToParentLoader map by reflection and looks up the class's
         * package; when the field is missing or the entry is not a loader, it gives null.
         */
        private ClassLoader mappedBridgeParentLoader(String name) {
            Object packageToParentLoader = readBridgeField("packageToParentLoader");
            if (packageToParentLoader instanceof Map<?, ?> map) {
                Object mapped = map.get(classPackage(name));
                return mapped instanceof ClassLoader classLoader ? classLoader : null;
            }
            return null;
        }

        /**
         * Gathers, in this order and without duplicates, the bridge's parent field, each loader in
         * its allParentLoaders collection, its getParent() result and the system loader; the
         * bridge and this loader are left out.
         */
        private List<ClassLoader> bridgeParentLoaders() {
            List<ClassLoader> loaders = new ArrayList<>();
            addLoader(loaders, readBridgeClassLoaderField("parent"));
            Object allParentLoaders = readBridgeField("allParentLoaders");
            if (allParentLoaders instanceof Iterable<?> iterable) {
                for (Object value : iterable) {
                    if (value instanceof ClassLoader classLoader) {
                        addLoader(loaders, classLoader);
                    }
                }
            }
            addLoader(loaders, bridgeParent());
            addLoader(loaders, ClassLoader.getSystemClassLoader());
            return loaders;
        }

        private Class<?> loadFromBridgeWithoutFallback(String name) {
            if (bridge == null) {
                return null;
            }
            Field field = findField(bridge.getClass(), "fallbackClassLoader");
            if (field == null) {
                return null;
            }
            Set<String> guard = delegationGuard.get();
            if (!guard.add(name)) {
                return null;
            }
            try {
                field.setAccessible(true);
                Object previous = field.get(bridge);
                field.set(bridge, null);
                try {
                    return bridge.loadClass(name);
                } finally {
                    field.set(bridge, previous);
                }
            } catch (ClassNotFoundException | IllegalAccessException | RuntimeException ignored) {
                // Treated as not found.
            } finally {
                guard.remove(name);
            }
            return null;
        }

        private ClassLoader readBridgeClassLoaderField(String name) {
            Object value = readBridgeField(name);
            return value instanceof ClassLoader classLoader ? classLoader : null;
        }

        /**
         * Reads a named field anywhere in the bridge's class hierarchy; a missing field, denied
         * access or a runtime failure gives null.
         */
        private Object readBridgeField(String name) {
            if (bridge == null) {
                return null;
            }
            Field field = findField(bridge.getClass(), name);
            if (field == null) {
                return null;
            }
            try {
                field.setAccessible(true);
                return field.get(bridge);
            } catch (IllegalAccessException | RuntimeException ignored) {
                return null;
            }
        }

        private void addLoader(List<ClassLoader> loaders, ClassLoader classLoader) {
            // Ignores nulls, this loader, the bridge and loaders already listed, so each parent is
            // asked at most once.
            if (classLoader == null || classLoader == this || classLoader == bridge || loaders.contains(classLoader)) {
                return;
            }
            loaders.add(classLoader);
        }

        /**
         * Returns the text before the last dot, so a.b.C gives a.b and a name with no dot gives
         * the empty string.
         */
        private String classPackage(String name) {
            int index = name.lastIndexOf('.');
            return index < 0 ? "" : name.substring(0, index);
        }

        /**
         * Guards each delegated resource lookup by name, as loadFrom does for classes, so a lookup
         * that returns here through the bridge's fallback yields null.
         */
        private URL resourceFrom(ClassLoader classLoader, String name) {
            if (classLoader == null || classLoader == this) {
                return null;
            }
            if (classLoader == bridge) {
                return resourceFromBridge(name);
            }
            Set<String> guard = resourceDelegationGuard.get();
            if (!guard.add(name)) {
                return null;
            }
            try {
                return classLoader.getResource(name);
            } finally {
                guard.remove(name);
            }
        }

        /**
         * Same rules as resourceFrom for enumerations: a null loader, this loader or a name in
         * flight gives an empty enumeration.
         */
        private Enumeration<URL> resourcesFrom(ClassLoader classLoader, String name) throws IOException {
            if (classLoader == null || classLoader == this) {
                return Collections.emptyEnumeration();
            }
            if (classLoader == bridge) {
                return resourcesFromBridge(name);
            }
            Set<String> guard = resourceDelegationGuard.get();
            if (!guard.add(name)) {
                return Collections.emptyEnumeration();
            }
            try {
                return classLoader.getResources(name);
            } finally {
                guard.remove(name);
            }
        }

        /**
         * Marks the resource name as in flight before asking the bridge, so a return through the
         * bridge's fallback reaches the guard check in getResource and stops there.
         */
        private URL resourceFromBridge(String name) {
            Set<String> guard = resourceDelegationGuard.get();
            if (!guard.add(name)) {
                return null;
            }
            try {
                return bridge.getResource(name);
            } finally {
                guard.remove(name);
            }
        }

        private Enumeration<URL> resourcesFromBridge(String name) throws IOException {
            Set<String> guard = resourceDelegationGuard.get();
            if (!guard.add(name)) {
                return Collections.emptyEnumeration();
            }
            try {
                return bridge.getResources(name);
            } finally {
                guard.remove(name);
            }
        }

        /**
         * Drains the enumeration into the ordered set; URLs already present are not added again.
         */
        private void addAll(Set<URL> resources, Enumeration<URL> values) {
            while (values.hasMoreElements()) {
                resources.add(values.nextElement());
            }
        }
    }
}
