/*
 * Boots a version-specific runtime jar that ships inside this jar. It detects the Minecraft and
 * loader versions through reflection, picks a RuntimeVariant, copies the matching runtime jar and
 * its nested jars into a cache under the game directory, and loads them through a private
 * RuntimeClassLoader. That loader is installed as the bridge loader's fallback through the
 * bridge's setFallbackClassLoader method, while the bridge-first name lists keep platform and
 * library classes coming from the bridge. Every package-level entry point is synchronized and
 * first calls ensureConfigured, which does the setup once and records success in the static
 * configured flag. Later calls then start the entrypoint, register a Forge or NeoForge config
 * screen factory, or read the variant's mixin list from a JSON config.
 */
package JP.BrileTec.simpleguiapi.bootstrap;

import JP.BrileTec.simpleguiapi.client.SimpleGuiKeyBindingRuntimeBridge;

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
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Holds one shared runtime per JVM in static fields. The three mutable fields are written only
 * inside ensureConfigured, which runs under the class lock that each synchronized entry point
 * holds.
 */
final class SimpleGuiApiUniversalRuntime {
    private static final String MOD_ID = "simpleguiapi";
    private static final String DISPLAY_NAME = "Simple GUI API";
    /**
     * Root of the bundled runtime jars. extractRuntimeJar appends the loader id, the variant
     * directory and RUNTIME_JAR_NAME, for example
     * META-INF/simpleguiapi/runtime/forge/1_21/simpleguiapi-runtime.jar.
     */
    private static final String RUNTIME_ROOT = "META-INF/simpleguiapi/runtime";
    private static final String RUNTIME_JAR_NAME = "simpleguiapi-runtime.jar";
    /**
     * Sentinel that knownOrUnknown returns for null or blank values. isUnknown compares against it
     * ignoring case, and RuntimeVariant.select maps it to a fallback chosen by Java version.
     */
    private static final String UNKNOWN_VERSION = "unknown";
    /**
     * Classes whose names start with this prefix are looked up in the runtime jars before any
     * delegate loader, so the runtime's own copies win over same-named classes that the bridge can
     * see.
     */
    private static final String OWNED_PACKAGE_PREFIX = "JP.BrileTec.simpleguiapi.";
    /**
     * These exact class names are always delegated to the bridge loader and then to the previous
     * fallback, and are never defined from the runtime jars. Runtime code therefore gets each of
     * them as the bridge side supplies it.
     */
    private static final Set<String> EXTRA_BRIDGE_FIRST_CLASSES = Set.of(
            "JP.BrileTec.simpleguiapi.client.SimpleGuiButtonBridge",
            "JP.BrileTec.simpleguiapi.client.SimpleGuiKeyBindingRuntimeBridge",
            "JP.BrileTec.simpleguiapi.client.SimpleGuiOptionsBridge"
    );
    /**
     * Resource-path counterparts of EXTRA_BRIDGE_FIRST_CLASSES, so a lookup for these .class files
     * returns the bridge's copy rather than the one inside the runtime jar.
     */
    private static final Set<String> EXTRA_BRIDGE_FIRST_RESOURCES = Set.of(
            "JP/BrileTec/simpleguiapi/client/SimpleGuiButtonBridge.class",
            "JP/BrileTec/simpleguiapi/client/SimpleGuiKeyBindingRuntimeBridge.class",
            "JP/BrileTec/simpleguiapi/client/SimpleGuiOptionsBridge.class"
    );
    /**
     * Both prefix sets are empty, so their anyMatch checks in isBridgeFirstClass and
     * isBridgeFirstResource never match. Adding a prefix here routes every name under it
     * bridge-first.
     */
    private static final Set<String> EXTRA_BRIDGE_FIRST_PACKAGE_PREFIXES = Set.of();
    private static final Set<String> EXTRA_BRIDGE_FIRST_RESOURCE_PREFIXES = Set.of();

    /**
     * Set only after the runtime loader has been built and attached. If any earlier step throws,
     * it stays false and the next entry point repeats the whole setup.
     */
    private static boolean configured;
    /**
     * The loader for the extracted jars. Entrypoint and config screen creation use it both as the
     * defining loader and as the temporary thread context loader.
     */
    private static RuntimeClassLoader runtimeClassLoader;
    /**
     * Chosen from the detected Minecraft version. Its directory selects both the bundled jar and
     * the mixin config, and its cacheKey selects the cache folder.
     */
    private static RuntimeVariant selectedVariant;

    private SimpleGuiApiUniversalRuntime() {
    }

    /**
     * Configuration must come first so that runtimeClassLoader is non-null when invokeEntrypoint
     * uses it.
     */
    static synchronized void launch(LoaderKind loaderKind, String entrypoint) {
        ensureConfigured(loaderKind);
        invokeEntrypoint(entrypoint);
    }

    /**
     * Loaders other than FORGE are treated as NeoForge. ClassNotFoundException is caught before
     * its parent ReflectiveOperationException, so a missing loader API only prints a notice, while
     * any other reflective failure stops with an IllegalStateException.
     */
    static synchronized void registerConfigScreen(LoaderKind loaderKind, String factoryClassName, String factoryMethodName) {
        ensureConfigured(loaderKind);
        try {
            if (loaderKind == LoaderKind.FORGE) {
                registerForgeConfigScreen(factoryClassName, factoryMethodName);
            } else {
                registerNeoForgeConfigScreen(factoryClassName, factoryMethodName);
            }
        } catch (ClassNotFoundException e) {
            System.out.println("[Simple GUI API] Config screen API unavailable for " + loaderKind.id() + ".");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to register Simple GUI API config screen for " + loaderKind.id() + ".", e);
        }
    }

    private static void registerNeoForgeConfigScreen(String factoryClassName, String factoryMethodName)
            throws ReflectiveOperationException {
        // The factory interface is known only by name here, so a dynamic proxy implements it.
        // Every call that is not an Object method builds the screen through the runtime loader.
        Class<?> factoryInterface = Class.forName("net.neoforged.neoforge.client.gui.IConfigScreenFactory");
        Object factory = Proxy.newProxyInstance(
                factoryInterface.getClassLoader(),
                new Class<?>[]{factoryInterface},
                (proxy, method, args) -> {
                    // Object methods such as equals or hashCode must not build a screen, so they
                    // are answered locally.
                    if (method.getDeclaringClass() == Object.class) {
                        return handleObjectMethod(proxy, method, args);
                    }
                    // The second argument, when present, is forwarded as the screen. With fewer
                    // than two arguments the factory receives null, which findConstructor and
                    // findFactoryMethod accept as matching any single parameter.
                    return createRuntimeConfigScreen(factoryClassName, factoryMethodName, args == null || args.length <= 1 ? null : args[1]);
                }
        );
        Class<?> modLoadingContext = Class.forName("net.neoforged.fml.ModLoadingContext");
        // Reaches the active container through ModLoadingContext.get() by name, so no NeoForge
        // type is referenced at compile time.
        Object context = modLoadingContext.getMethod("get").invoke(null);
        Object activeContainer = context.getClass().getMethod("getActiveContainer").invoke(context);
        // First tries to register the proxy itself. registerExtensionPoint throws
        // NoSuchMethodException when no two-argument overload accepts the proxy's class, and the
        // retry then wraps the proxy in a Supplier.
        try {
            registerExtensionPoint(activeContainer, factoryInterface, factory);
        } catch (NoSuchMethodException e) {
            // Older containers only accept a supplier of the extension point
            registerExtensionPoint(activeContainer, factoryInterface, (Supplier<Object>) () -> factory);
        }
    }

    private static void registerForgeConfigScreen(String factoryClassName, String factoryMethodName)
            throws ReflectiveOperationException {
        Class<?> forgeFactoryClass = Class.forName("net.minecraftforge.client.ConfigScreenHandler$ConfigScreenFactory");
        // The Forge factory takes a Function of the current screen. The lambda defers all work to
        // createRuntimeConfigScreen, so nothing from the runtime jar loads until a screen is
        // requested.
        Function<Object, Object> screenFactory = screen -> createRuntimeConfigScreen(factoryClassName, factoryMethodName, screen);
        Object factory = forgeFactoryClass.getConstructor(Function.class).newInstance(screenFactory);
        Class<?> contextClass = Class.forName("net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext");
        Object context = contextClass.getMethod("get").invoke(null);
        Object container = context.getClass().getMethod("getContainer").invoke(context);
        // Forge registration always uses the Supplier form. The same overload search as for
        // NeoForge picks the method.
        registerExtensionPoint(container, forgeFactoryClass, (Supplier<Object>) () -> factory);
    }

    /**
     * Picks the first public registerExtensionPoint overload with two parameters whose first is a
     * Class type and whose second accepts the runtime class of value. getMethods returns methods
     * in no fixed order, so when several overloads fit, which one runs is not fixed. No match
     * throws NoSuchMethodException, which the NeoForge caller uses to switch to the Supplier form.
     */
    private static void registerExtensionPoint(Object container, Class<?> key, Object value)
            throws ReflectiveOperationException {
        for (Method method : container.getClass().getMethods()) {
            if (!"registerExtensionPoint".equals(method.getName())) {
                continue;
            }
            Class<?>[] parameterTypes = method.getParameterTypes();
            if (parameterTypes.length != 2) {
                continue;
            }
            if (!Class.class.isAssignableFrom(parameterTypes[0]) || !parameterTypes[1].isAssignableFrom(value.getClass())) {
                continue;
            }
            method.setAccessible(true);
            method.invoke(container, key, value);
            return;
        }
        throw new NoSuchMethodException(container.getClass().getName() + ".registerExtensionPoint");
    }

    /**
     * Called lazily by the registered factory, outside the class lock, and relies on
     * ensureConfigured having already set runtimeClassLoader. The thread context loader is
     * switched to the runtime loader for the call and restored in finally, even when the factory
     * throws.
     */
    private static Object createRuntimeConfigScreen(String factoryClassName, String factoryMethodName, Object screen) {
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(runtimeClassLoader);
        try {
            // Initializes the factory class through the runtime loader, so its static initializers
            // resolve runtime-jar classes.
            Class<?> factoryClass = Class.forName(factoryClassName, true, runtimeClassLoader);
            // A null or blank method name means the factory class itself is the screen, and its
            // one-argument constructor is called with the screen.
            if (factoryMethodName == null || factoryMethodName.isBlank()) {
                Constructor<?> constructor = findConstructor(factoryClass, new Object[]{screen});
                if (constructor == null) {
                    throw new NoSuchMethodException(factoryClassName + "(Screen)");
                }
                constructor.setAccessible(true);
                return constructor.newInstance(screen);
            }
            // Otherwise a declared one-argument method with that name is invoked with a null
            // receiver, so it has to be static. Inherited methods are not found, because
            // getDeclaredMethods lists only the class's own methods.
            Method method = findFactoryMethod(factoryClass, factoryMethodName, screen);
            if (method == null) {
                throw new NoSuchMethodException(factoryClassName + "." + factoryMethodName + "(Screen)");
            }
            method.setAccessible(true);
            return method.invoke(null, screen);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re) {
                throw re;
            }
            if (cause instanceof Error err) {
                throw err;
            }
            throw new IllegalStateException("Simple GUI API config screen factory failed.", cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Simple GUI API config screen factory not found: " + factoryClassName, e);
        } finally {
            thread.setContextClassLoader(previous);
        }
    }

    /**
     * Returns the first declared method with the given name and exactly one parameter that accepts
     * the screen's runtime class. A null screen matches the first one-parameter candidate whatever
     * its type, and no match gives null.
     */
    private static Method findFactoryMethod(Class<?> factoryClass, String methodName, Object screen) {
        for (Method method : factoryClass.getDeclaredMethods()) {
            if (!methodName.equals(method.getName())) {
                continue;
            }
            Class<?>[] parameterTypes = method.getParameterTypes();
            if (parameterTypes.length != 1) {
                continue;
            }
            if (screen == null || parameterTypes[0].isAssignableFrom(screen.getClass())) {
                return method;
            }
        }
        return null;
    }

    /**
     * Matches the first declared constructor whose parameter count equals args.length and whose
     * parameters each accept the class of the matching argument. Null arguments are not checked,
     * so with args {null} any one-parameter constructor qualifies. Returns null when none fits.
     */
    private static Constructor<?> findConstructor(Class<?> type, Object[] args) {
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            Class<?>[] parameterTypes = constructor.getParameterTypes();
            if (parameterTypes.length != args.length) {
                continue;
            }
            boolean matches = true;
            for (int i = 0; i < parameterTypes.length; i++) {
                Object arg = args[i];
                if (arg == null) {
                    continue;
                }
                if (!parameterTypes[i].isAssignableFrom(arg.getClass())) {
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
     * Gives the proxy identity semantics. equals is true only for the same proxy instance, and
     * hashCode is the identity hash, which keeps the two consistent; toString returns a fixed
     * label.
     */
    private static Object handleObjectMethod(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if ("toString".equals(name)) {
            return "Simple GUI API config screen factory";
        }
        if ("hashCode".equals(name)) {
            return System.identityHashCode(proxy);
        }
        if ("equals".equals(name)) {
            return args != null && args.length == 1 && proxy == args[0];
        }
        throw new UnsupportedOperationException(name);
    }

    /**
     * Runs only the one-time setup, so the runtime loader and the selected variant exist before
     * any mixin list is requested or entrypoint launched.
     */
    static synchronized void prepareForMixins(LoaderKind loaderKind) {
        ensureConfigured(loaderKind);
    }

    /**
     * Builds the config name from the selected variant, then returns the entries of its "mixins"
     * array followed by its "client" array, without removing duplicates.
     */
    static synchronized List<String> selectedMixins(LoaderKind loaderKind, String mixinPackage) {
        ensureConfigured(loaderKind);
        // A package ending in ".client" selects the client config: "a.b.client" gives true, while
        // "a.b" or null gives false. For NeoForge on variant 1_21_1 with a client package, the
        // config is simpleguiapi.neoforge.1_21_1.client.mixins.json.
        boolean clientEnvironment = mixinPackage != null && mixinPackage.endsWith(".client");
        String configName = loaderKind.mixinConfig(MOD_ID, selectedVariant, clientEnvironment);
        List<String> result = new ArrayList<>();
        result.addAll(readMixinList(configName, "mixins"));
        result.addAll(readMixinList(configName, "client"));
        return result;
    }

    /**
     * Returns at once after a successful run. Order matters here: the variant must be chosen
     * before the cache directory and jar path can be built, and the runtime loader must exist
     * before it is handed to the key-binding bridge and set as the bridge loader's fallback.
     */
    private static void ensureConfigured(LoaderKind loaderKind) {
        if (configured) {
            return;
        }

        VersionEnvironment environment = detectEnvironment(loaderKind, SimpleGuiApiUniversalRuntime.class.getClassLoader());
        String minecraftVersion = environment.minecraftVersion();
        // May throw IllegalStateException for an unsupported version. An undetected version
        // instead falls back by Java version.
        selectedVariant = RuntimeVariant.select(minecraftVersion);
        if (!environment.failures().isEmpty()) {
            warn("Version detection fallbacks for " + loaderKind.id() + ": "
                    + String.join("; ", environment.failures()));
        }
        // Only warns: setup continues with the Java-based variant picked above.
        if (UNKNOWN_VERSION.equals(minecraftVersion)) {
            warn("Failed to detect the Minecraft version for " + loaderKind.id()
                    + ". Using " + selectedVariant.directory() + " as the Java "
                    + Runtime.version().feature() + " runtime fallback instead of stopping mod loading.");
        }
        // Printed even when nothing was detected, in which case sourceDescription reports that no
        // method succeeded.
        System.out.println("[Simple GUI API] Detected Minecraft " + minecraftVersion
                + ", " + loaderKind.displayName() + " " + environment.loaderVersion()
                + " via " + environment.sourceDescription() + ".");

        try {
            // The cache path is <game dir>/.simpleguiapi-universal/<loader id>/<cache key>, for
            // example .../forge/mc-1_21. The unknown-version cache keys keep fallback runs in
            // folders separate from detected ones.
            Path cacheDir = gameDir(loaderKind)
                    .resolve(".simpleguiapi-universal")
                    .resolve(loaderKind.id())
                    .resolve(selectedVariant.cacheKey());
            Files.createDirectories(cacheDir);

            // The runtime jar goes first on the classpath, then the nested jars in their order
            // inside it, so URLClassLoader finds classes in the runtime jar before same-named ones
            // in nested jars.
            Path runtimeJar = extractRuntimeJar(loaderKind, selectedVariant.directory(), cacheDir);
            List<Path> classpath = new ArrayList<>();
            classpath.add(runtimeJar);
            Path jarJarDir = cacheDir.resolve("jarjar");
            classpath.addAll(extractNestedJarJars(runtimeJar, jarJarDir));

            ClassLoader bridge = SimpleGuiApiUniversalRuntime.class.getClassLoader();
            // The fallback the bridge loader already had is kept as previousFallback, and the new
            // loader still consults it, so installing this runtime does not cut off the earlier
            // fallback.
            ClassLoader previousFallback = readFallbackClassLoader(bridge);
            runtimeClassLoader = new RuntimeClassLoader(
                    toUrls(classpath),
                    bridge,
                    previousFallback,
                    OWNED_PACKAGE_PREFIX
            );
            // The key-binding bridge receives the new loader before the bridge loader's fallback
            // is switched to it.
            SimpleGuiKeyBindingRuntimeBridge.installRuntimeClassLoader(runtimeClassLoader);
            // From here on the bridge loader's fallback points at the runtime loader, which may in
            // turn delegate back to the bridge. The per-thread delegation guards in
            // RuntimeClassLoader break that cycle.
            setFallbackClassLoader(bridge, runtimeClassLoader);
            // Leaves the calling thread's context loader set to the bridge loader. The runtime
            // loader is the context loader only temporarily, around entrypoint and screen
            // creation.
            Thread.currentThread().setContextClassLoader(bridge);
            configured = true;
            System.out.println("[Simple GUI API] Selected " + loaderKind.id() + " runtime "
                    + selectedVariant.directory() + " for Minecraft " + minecraftVersion + ".");
        } catch (IOException e) {
            throw new IllegalStateException("Failed to prepare Simple GUI API runtime for Minecraft "
                    + minecraftVersion + ".", e);
        }
    }

    /**
     * Loads and initializes the entrypoint class through the runtime loader and creates one
     * instance with its no-argument constructor. The instance is not kept, so all startup work has
     * to happen in that constructor. The previous context loader is restored even on failure.
     */
    private static void invokeEntrypoint(String entrypoint) {
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(runtimeClassLoader);
        try {
            Class<?> type = Class.forName(entrypoint, true, runtimeClassLoader);
            type.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re) {
                throw re;
            }
            if (cause instanceof Error err) {
                throw err;
            }
            throw new IllegalStateException("Simple GUI API runtime entrypoint failed: " + entrypoint, cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Simple GUI API runtime entrypoint not found: " + entrypoint, e);
        } finally {
            thread.setContextClassLoader(previous);
        }
    }

    /**
     * Any loader other than NEOFORGE uses the Forge detection path.
     */
    private static VersionEnvironment detectEnvironment(LoaderKind loaderKind, ClassLoader loader) {
        return loaderKind == LoaderKind.NEOFORGE
                ? detectNeoForgeEnvironment(loader)
                : detectForgeEnvironment(loader);
    }

    /**
     * Gathers versions from several sources, each filling only what earlier ones left unknown via
     * firstKnown. The order is FMLLoader.getCurrentOrNull().getVersionInfo(), then
     * FMLLoader.versionInfo(), then the ModList containers, then SharedConstants for the Minecraft
     * version, then system properties. Exceptions and linkage errors from each reflective source
     * are caught and recorded in failures, and values that are still missing come back as
     * "unknown".
     */
    private static VersionEnvironment detectNeoForgeEnvironment(ClassLoader loader) {
        List<String> sources = new ArrayList<>();
        List<String> failures = new ArrayList<>();
        String minecraftVersion = null;
        String loaderVersion = null;
        Class<?> fmlLoader = null;
        try {
            fmlLoader = Class.forName("net.neoforged.fml.loading.FMLLoader", true, loader);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            failures.add(failure("FMLLoader", e));
        }
        if (fmlLoader != null) {
            // Both methods are looked up before either is called. Whichever exist are tried, and a
            // class that exposes neither is recorded as a failure further down.
            Method currentOrNull = publicNoArgMethod(fmlLoader, "getCurrentOrNull");
            Method versionInfo = publicNoArgMethod(fmlLoader, "versionInfo");
            boolean attemptedNeoforgeApi = currentOrNull != null || versionInfo != null;
            if (currentOrNull != null) {
                try {
                    Object current = currentOrNull.invoke(null);
                    if (current == null) {
                        failures.add("FMLLoader.getCurrentOrNull() returned null");
                    } else {
                        VersionSnapshot snapshot = versionSnapshot(current.getClass()
                                .getMethod("getVersionInfo")
                                .invoke(current), "NeoForge");
                        minecraftVersion = firstKnown(minecraftVersion, snapshot.minecraftVersion());
                        loaderVersion = firstKnown(loaderVersion, snapshot.loaderVersion());
                        sources.add("FMLLoader.getCurrentOrNull().getVersionInfo()");
                    }
                } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                    failures.add(failure("FMLLoader.getCurrentOrNull().getVersionInfo()", e));
                }
            }
            // versionInfo() is consulted only while a value is still missing, so a complete result
            // from getCurrentOrNull() skips it.
            if ((isUnknown(minecraftVersion) || isUnknown(loaderVersion)) && versionInfo != null) {
                try {
                    VersionSnapshot snapshot = versionSnapshot(versionInfo.invoke(null), "NeoForge");
                    minecraftVersion = firstKnown(minecraftVersion, snapshot.minecraftVersion());
                    loaderVersion = firstKnown(loaderVersion, snapshot.loaderVersion());
                    sources.add("FMLLoader.versionInfo()");
                } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                    failures.add(failure("FMLLoader.versionInfo()", e));
                }
            }
            if (!attemptedNeoforgeApi) {
                failures.add("FMLLoader exposes neither getCurrentOrNull() nor versionInfo()");
            }
        }

        if (isUnknown(minecraftVersion) || isUnknown(loaderVersion)) {
            try {
                VersionSnapshot snapshot = versionFromModList(loader, "net.neoforged.fml.ModList", "neoforge");
                minecraftVersion = firstKnown(minecraftVersion, snapshot.minecraftVersion());
                loaderVersion = firstKnown(loaderVersion, snapshot.loaderVersion());
                // The ModList source is recorded only when it produced at least one known value.
                if (!snapshot.isEmpty()) {
                    sources.add("ModList game mod containers");
                }
            } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                failures.add(failure("ModList game mod containers", e));
            }
        }

        if (isUnknown(minecraftVersion)) {
            try {
                minecraftVersion = versionFromSharedConstants(loader);
                if (!isUnknown(minecraftVersion)) {
                    sources.add("SharedConstants.getCurrentVersion()");
                }
            } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                failures.add(failure("SharedConstants.getCurrentVersion()", e));
            }
        }
        if (isUnknown(minecraftVersion)) {
            // The properties are checked in this order, and the first known value wins.
            for (String property : List.of("minecraft.version", "fml.mcVersion", "neoforge.mcVersion")) {
                String value = System.getProperty(property);
                if (!isUnknown(value)) {
                    minecraftVersion = value;
                    sources.add("system property " + property);
                    break;
                }
            }
        }

        return new VersionEnvironment(
                knownOrUnknown(minecraftVersion),
                knownOrUnknown(loaderVersion),
                List.copyOf(sources),
                List.copyOf(failures)
        );
    }

    /**
     * Forge detection has only two sources: FMLLoader.versionInfo() for both versions, then
     * SharedConstants for the Minecraft version. Like the NeoForge path, it records failures
     * instead of throwing them.
     */
    private static VersionEnvironment detectForgeEnvironment(ClassLoader loader) {
        List<String> sources = new ArrayList<>();
        List<String> failures = new ArrayList<>();
        String minecraftVersion = null;
        String loaderVersion = null;
        try {
            Class<?> fmlLoader = Class.forName("net.minecraftforge.fml.loading.FMLLoader", true, loader);
            Object versionInfo = fmlLoader.getMethod("versionInfo").invoke(null);
            VersionSnapshot snapshot = versionSnapshot(versionInfo, "Forge");
            minecraftVersion = snapshot.minecraftVersion();
            loaderVersion = snapshot.loaderVersion();
            sources.add("FMLLoader.versionInfo()");
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            failures.add(failure("FMLLoader.versionInfo()", e));
        }
        if (isUnknown(minecraftVersion)) {
            try {
                minecraftVersion = versionFromSharedConstants(loader);
                if (!isUnknown(minecraftVersion)) {
                    sources.add("SharedConstants.getCurrentVersion()");
                }
            } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                failures.add(failure("SharedConstants.getCurrentVersion()", e));
            }
        }
        return new VersionEnvironment(
                knownOrUnknown(minecraftVersion),
                knownOrUnknown(loaderVersion),
                List.copyOf(sources),
                List.copyOf(failures)
        );
    }

    /**
     * Reads mcVersion, which must exist, and reads the loader version from the first of two method
     * names that exists. A null info object throws IllegalStateException, which the detection
     * methods catch and record.
     */
    private static VersionSnapshot versionSnapshot(Object versionInfo, String loaderName)
            throws ReflectiveOperationException {
        if (versionInfo == null) {
            throw new IllegalStateException(loaderName + " version info was null");
        }
        String minecraftVersion = invokeString(versionInfo, "mcVersion");
        // For "NeoForge" the candidates are neoForgeVersion, then fmlVersion. Any other name uses
        // forgeVersion, then fmlVersion.
        String loaderVersion = invokeFirstString(versionInfo, loaderName.equals("NeoForge")
                ? List.of("neoForgeVersion", "fmlVersion")
                : List.of("forgeVersion", "fmlVersion"));
        return new VersionSnapshot(minecraftVersion, loaderVersion);
    }

    /**
     * Asks ModList.get() for the "minecraft" container and for the loader's own container. Either
     * version may come back null when the container is absent, and firstKnown treats null as
     * unknown.
     */
    private static VersionSnapshot versionFromModList(ClassLoader loader, String modListName, String loaderModId)
            throws ReflectiveOperationException {
        Class<?> modListClass = Class.forName(modListName, true, loader);
        Object modList = modListClass.getMethod("get").invoke(null);
        if (modList == null) {
            throw new IllegalStateException("ModList.get() returned null");
        }
        return new VersionSnapshot(
                modContainerVersion(modList, "minecraft"),
                modContainerVersion(modList, loaderModId)
        );
    }

    /**
     * A result that is not an Optional, or is an empty one, yields null. Otherwise the version is
     * the container's getModInfo().getVersion() rendered with toString.
     */
    private static String modContainerVersion(Object modList, String modId) throws ReflectiveOperationException {
        Method getModContainerById = modList.getClass().getMethod("getModContainerById", String.class);
        Object optional = getModContainerById.invoke(modList, modId);
        if (!(optional instanceof Optional<?> opt) || opt.isEmpty()) {
            return null;
        }
        Object container = opt.get();
        Object modInfo = container.getClass().getMethod("getModInfo").invoke(container);
        Object version = modInfo.getClass().getMethod("getVersion").invoke(modInfo);
        return version == null ? null : version.toString();
    }

    /**
     * The accessor name on the version object varies, so name, getName, id and getId are tried in
     * that order.
     */
    private static String versionFromSharedConstants(ClassLoader loader) throws ReflectiveOperationException {
        Class<?> sharedConstants = Class.forName("net.minecraft.SharedConstants", true, loader);
        Object version = sharedConstants.getMethod("getCurrentVersion").invoke(null);
        if (version == null) {
            throw new IllegalStateException("SharedConstants.getCurrentVersion() returned null");
        }
        return invokeFirstString(version, List.of("name", "getName", "id", "getId"));
    }

    /**
     * getMethod also finds inherited public methods. A missing method gives null instead of an
     * exception, so callers can probe optional APIs.
     */
    private static Method publicNoArgMethod(Class<?> type, String name) {
        try {
            return type.getMethod(name);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * Uses the first name that resolves to a public no-argument method and returns its normalized
     * result, even when that result is unknown. Later names are tried only when the earlier ones
     * do not exist. If none exists, the NoSuchMethodException lists all names joined by slashes.
     */
    private static String invokeFirstString(Object target, List<String> methodNames)
            throws ReflectiveOperationException {
        for (String methodName : methodNames) {
            Method method = publicNoArgMethod(target.getClass(), methodName);
            if (method != null) {
                return knownOrUnknown(method.invoke(target));
            }
        }
        throw new NoSuchMethodException(target.getClass().getName() + "."
                + String.join("/", methodNames));
    }

    private static String invokeString(Object target, String methodName) throws ReflectiveOperationException {
        return knownOrUnknown(target.getClass().getMethod(methodName).invoke(target));
    }

    /**
     * Keeps current unless it is unknown: firstKnown("unknown", "1.21") gives "1.21", and
     * firstKnown("1.21", null) gives "1.21".
     */
    private static String firstKnown(String current, String candidate) {
        return isUnknown(current) ? candidate : current;
    }

    /**
     * Trims the string form and maps null, blank or any case of "unknown" to UNKNOWN_VERSION. For
     * example, " 1.21.1 " becomes "1.21.1" and "Unknown" becomes "unknown".
     */
    private static String knownOrUnknown(Object value) {
        String text = value == null ? null : String.valueOf(value).trim();
        return isUnknown(text) ? UNKNOWN_VERSION : text;
    }

    private static boolean isUnknown(String value) {
        return value == null || value.isBlank() || UNKNOWN_VERSION.equalsIgnoreCase(value);
    }

    /**
     * Unwraps InvocationTargetException to its real cause to make the line readable. An
     * IllegalStateException("x") thrown inside a reflective call gives "src failed with
     * IllegalStateException: x", and a blank message drops the colon part.
     */
    private static String failure(String source, Throwable error) {
        Throwable effective = error instanceof InvocationTargetException invocation
                && invocation.getCause() != null ? invocation.getCause() : error;
        String message = effective.getMessage();
        return source + " failed with " + effective.getClass().getSimpleName()
                + (message == null || message.isBlank() ? "" : ": " + message);
    }

    private static void warn(String message) {
        System.err.println("[" + DISPLAY_NAME + "] WARNING: " + message);
    }

    /**
     * On Forge any reflective failure here is fatal. NeoForge goes through neoForgeGameDir, which
     * falls back instead. The one-argument Class.forName resolves through this class's own loader.
     */
    private static Path gameDir(LoaderKind loaderKind) {
        try {
            if (loaderKind == LoaderKind.FORGE) {
                Class<?> fmlPaths = Class.forName("net.minecraftforge.fml.loading.FMLPaths");
                Object gamedir = fmlPaths.getField("GAMEDIR").get(null);
                return (Path) gamedir.getClass().getMethod("get").invoke(gamedir);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to resolve game directory for " + loaderKind.id() + ".", e);
        }
        return neoForgeGameDir();
    }

    /**
     * Tries FMLPaths.GAMEDIR.get(), then FMLLoader.getGamePath(), then
     * FMLLoader.getCurrentOrNull().getGameDir(), and returns the first usable path. When all fail,
     * it warns with the collected reasons and uses the absolute, normalized working directory.
     */
    private static Path neoForgeGameDir() {
        List<String> failures = new ArrayList<>();
        try {
            Class<?> fmlPaths = Class.forName("net.neoforged.fml.loading.FMLPaths");
            Object gamedir = fmlPaths.getField("GAMEDIR").get(null);
            Path path = asPath(gamedir.getClass().getMethod("get").invoke(gamedir));
            if (path != null) {
                return path;
            }
            failures.add("FMLPaths.GAMEDIR.get() returned no path");
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            failures.add(failure("FMLPaths.GAMEDIR.get()", e));
        }
        try {
            Class<?> fmlLoader = Class.forName("net.neoforged.fml.loading.FMLLoader");
            Method getGamePath = publicNoArgMethod(fmlLoader, "getGamePath");
            if (getGamePath != null) {
                Path path = asPath(getGamePath.invoke(null));
                if (path != null) {
                    return path;
                }
                failures.add("FMLLoader.getGamePath() returned no path");
            }
            Method getCurrentOrNull = publicNoArgMethod(fmlLoader, "getCurrentOrNull");
            if (getCurrentOrNull != null) {
                Object current = getCurrentOrNull.invoke(null);
                if (current == null) {
                    failures.add("FMLLoader.getCurrentOrNull() returned null while resolving the game directory");
                } else {
                    Path path = asPath(current.getClass().getMethod("getGameDir").invoke(current));
                    if (path != null) {
                        return path;
                    }
                    failures.add("FMLLoader.getCurrentOrNull().getGameDir() returned no path");
                }
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            failures.add(failure("NeoForge FMLLoader game directory APIs", e));
        }
        Path fallback = Path.of(System.getProperty("user.dir", ".")).toAbsolutePath().normalize();
        warn("Failed to resolve the NeoForge game directory via " + String.join("; ", failures)
                + ". Using " + fallback + " as the fallback.");
        return fallback;
    }

    /**
     * Accepts a Path as it is or a non-blank String converted with Path.of. Anything else,
     * including null, counts as no path.
     */
    private static Path asPath(Object value) {
        if (value instanceof Path path) {
            return path;
        }
        if (value instanceof String text && !text.isBlank()) {
            return Path.of(text);
        }
        return null;
    }

    /**
     * Copies the variant's bundled jar into the cache on every setup, replacing any earlier copy,
     * so a copy from a previous run is never reused. A missing resource becomes an IOException,
     * which ensureConfigured turns into a fatal error.
     */
    private static Path extractRuntimeJar(LoaderKind loaderKind, String variantDirectory, Path cacheDir) throws IOException {
        String resourcePath = RUNTIME_ROOT + "/" + loaderKind.id() + "/" + variantDirectory + "/" + RUNTIME_JAR_NAME;
        Path output = cacheDir.resolve(RUNTIME_JAR_NAME);
        try (InputStream input = SimpleGuiApiUniversalRuntime.class.getClassLoader().getResourceAsStream(resourcePath)) {
            if (input == null) {
                throw new IOException("Missing bundled runtime jar: " + resourcePath);
            }
            Files.copy(input, output, StandardCopyOption.REPLACE_EXISTING);
        }
        return output;
    }

    /**
     * Copies each .jar entry under META-INF/jarjar/ out of the runtime jar into outputDir and
     * returns the copied paths in entry order. A runtime jar path that is not a regular file
     * yields an empty list.
     */
    private static List<Path> extractNestedJarJars(Path runtimeJar, Path outputDir) throws IOException {
        List<Path> result = new ArrayList<>();
        if (!Files.isRegularFile(runtimeJar)) {
            return result;
        }
        Files.createDirectories(outputDir);
        try (JarFile jarFile = new JarFile(runtimeJar.toFile())) {
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String name = entry.getName();
                if (entry.isDirectory() || !name.startsWith("META-INF/jarjar/") || !name.endsWith(".jar")) {
                    continue;
                }
                // Only the entry's file name is kept, so META-INF/jarjar/a/lib.jar is written as
                // outputDir/lib.jar.
                Path output = outputDir.resolve(Path.of(name).getFileName().toString());
                try (InputStream input = jarFile.getInputStream(entry)) {
                    Files.copy(input, output, StandardCopyOption.REPLACE_EXISTING);
                }
                result.add(output);
            }
        }
        return result;
    }

    /**
     * Keeps the list order, which becomes the search order of the URLClassLoader.
     */
    private static URL[] toUrls(List<Path> paths) throws IOException {
        URL[] urls = new URL[paths.size()];
        for (int i = 0; i < paths.size(); i++) {
            urls[i] = paths.get(i).toUri().toURL();
        }
        return urls;
    }

    /**
     * Reads the bridge loader's current fallbackClassLoader field, searching up its class
     * hierarchy. A missing field, a value that is not a loader, or the loader itself gives null.
     */
    private static ClassLoader readFallbackClassLoader(ClassLoader classLoader) {
        Field field = findFallbackField(classLoader.getClass());
        if (field == null) {
            return null;
        }
        try {
            field.setAccessible(true);
            Object value = field.get(classLoader);
            return value instanceof ClassLoader loader && loader != classLoader ? loader : null;
        } catch (IllegalAccessException | RuntimeException reflectionFailure) {
            // Module access denied; read the field through Unsafe instead
            try {
                Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
                Field unsafeField = unsafeClass.getDeclaredField("theUnsafe");
                unsafeField.setAccessible(true);
                Object unsafe = unsafeField.get(null);
                long offset = ((Number) unsafeClass.getMethod("objectFieldOffset", Field.class)
                        .invoke(unsafe, field)).longValue();
                Object value = unsafeClass.getMethod("getObject", Object.class, long.class)
                        .invoke(unsafe, classLoader, offset);
                return value instanceof ClassLoader loader && loader != classLoader ? loader : null;
            } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                return null;
            }
        }
    }

    /**
     * Requires a public setFallbackClassLoader(ClassLoader) method on the bridge loader's class.
     * Without it, setup fails with IllegalStateException.
     */
    private static void setFallbackClassLoader(ClassLoader classLoader, ClassLoader runtimeLoader) {
        try {
            classLoader.getClass()
                    .getMethod("setFallbackClassLoader", ClassLoader.class)
                    .invoke(classLoader, runtimeLoader);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to attach Simple GUI API runtime class loader.", e);
        }
    }

    private static Field findFallbackField(Class<?> type) {
        return findField(type, "fallbackClassLoader");
    }

    /**
     * Walks from type up through its superclasses and returns the first declared field with that
     * name, or null when no class in the chain declares it.
     */
    private static Field findField(Class<?> type, String fieldName) {
        Class<?> current = type;
        while (current != null) {
            try {
                return current.getDeclaredField(fieldName);
            } catch (NoSuchFieldException e) {
                current = current.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Reads the config through this class's own loader, not the runtime loader. A missing file
     * gives an empty list, while a read error is fatal.
     */
    private static List<String> readMixinList(String resourcePath, String key) {
        try (InputStream input = SimpleGuiApiUniversalRuntime.class.getClassLoader().getResourceAsStream(resourcePath)) {
            if (input == null) {
                return List.of();
            }
            String json = new String(input.readAllBytes(), StandardCharsets.UTF_8);
            return parseStringArray(json, key);
        } catch (IOException e) {
            throw new IllegalStateException("Failed to read selected mixin configuration " + resourcePath + ".", e);
        }
    }

    // Minimal extraction of a JSON string array for the given key
    private static List<String> parseStringArray(String json, String key) {
        // Finds the first occurrence of the quoted key, then the first '[' after it and the first
        // ']' after that, and collects every quoted string between them. For example, with
        // {"mixins": ["A", "B\"C"]} and the key mixins, the content is "A", "B\"C" and the result
        // is [A, B"C]. Text outside quotes, such as commas and spaces, is skipped, and a missing
        // key or bracket gives an empty list.
        String marker = "\"" + key + "\"";
        int markerIndex = json.indexOf(marker);
        if (markerIndex < 0) {
            return List.of();
        }
        int start = json.indexOf('[', markerIndex + marker.length());
        if (start < 0) {
            return List.of();
        }
        int end = json.indexOf(']', start + 1);
        if (end < 0) {
            return List.of();
        }
        List<String> values = new ArrayList<>();
        String content = json.substring(start + 1, end);
        boolean inString = false;
        boolean escaped = false;
        StringBuilder current = new StringBuilder();
        for (int i = 0; i < content.length(); i++) {
            char ch = content.charAt(i);
            if (!inString) {
                if (ch == '"') {
                    inString = true;
                    // Each opening quote starts a fresh value.
                    current.setLength(0);
                }
                continue;
            }
            // A backslash keeps only the next character as it is, so \" yields a quote and \\
            // yields a backslash.
            if (escaped) {
                current.append(ch);
                escaped = false;
                continue;
            }
            if (ch == '\\') {
                escaped = true;
                continue;
            }
            if (ch == '"') {
                values.add(current.toString());
                inString = false;
                continue;
            }
            current.append(ch);
        }
        return values;
    }

    /**
     * Each loader kind carries the id used in resource paths, cache folders and config names, plus
     * a display name for log lines.
     */
    enum LoaderKind {
        FORGE("forge", "Forge"),
        NEOFORGE("neoforge", "NeoForge");

        private final String id;
        private final String displayName;

        LoaderKind(String id, String displayName) {
            this.id = id;
            this.displayName = displayName;
        }

        String id() {
            return id;
        }

        String displayName() {
            return displayName;
        }

        /**
         * Example: modId simpleguiapi, NEOFORGE, directory 1_21_1 and client true give
         * simpleguiapi.neoforge.1_21_1.client.mixins.json; client false drops the .client part.
         */
        String mixinConfig(String modId, RuntimeVariant variant, boolean client) {
            return modId + "." + id + "." + variant.directory() + (client ? ".client" : "") + ".mixins.json";
        }
    }

    /**
     * Versions from a single source. isEmpty is true only when neither version is known.
     */
    private record VersionSnapshot(String minecraftVersion, String loaderVersion) {
        private boolean isEmpty() {
            return isUnknown(minecraftVersion) && isUnknown(loaderVersion);
        }
    }

    /**
     * Detection result: the two versions, normalized to "unknown" when missing, plus the sources
     * that succeeded and the failure messages, both held as unmodifiable copies.
     */
    private record VersionEnvironment(String minecraftVersion, String loaderVersion, List<String> sources,
                                      List<String> failures) {
        private String sourceDescription() {
            return sources.isEmpty() ? "no successful detection method" : String.join(", ", sources);
        }
    }

    /**
     * directory names the bundled jar folder and the matching part of the mixin config name.
     * cacheKey names the cache folder, and the two differ for the unknown-version fallbacks.
     */
    private record RuntimeVariant(String directory, String cacheKey) {
        /**
         * Checks run in this order on the lower-cased name. "1.21.1" exactly gives 1_21_1, and
         * "1.21" or "1.21.4" give 1_21. Names starting with 26.2 or 26.3 give 26_2, and names
         * starting with 26.1 give 26_1. The exact 1.21.1 test must come before the 1.21. prefix
         * test, which would otherwise catch it. Any other name that is not blank or unknown, such
         * as "1.20.4", throws.
         */
        private static RuntimeVariant select(String minecraftVersion) {
            String normalized = minecraftVersion == null ? "" : minecraftVersion.toLowerCase(Locale.ROOT);
            if (normalized.equals("1.21.1")) {
                return new RuntimeVariant("1_21_1", "mc-1_21_1");
            }
            if (normalized.equals("1.21") || normalized.startsWith("1.21.")) {
                return new RuntimeVariant("1_21", "mc-1_21");
            }
            if (normalized.startsWith("26.2") || normalized.startsWith("26.3")) {
                return new RuntimeVariant("26_2", "mc-26_2");
            }
            if (normalized.startsWith("26.1")) {
                return new RuntimeVariant("26_1", "mc-26_1");
            }
            // A null version also lands here, because it was normalized to the empty string. Java
            // 21 or lower picks the 1_21 jar and newer Java picks the 26_2 jar, each under its own
            // cache key.
            if (normalized.isBlank() || UNKNOWN_VERSION.equals(normalized)) {
                // Version unknown: pick a runtime by the running Java version
                return Runtime.version().feature() <= 21
                        ? new RuntimeVariant("1_21", "mc-unknown-java-21")
                        : new RuntimeVariant("26_2", "mc-unknown-java-25");
            }
            throw new IllegalStateException(MOD_ID + " supports Minecraft 1.21.x, 26.1.x, 26.2.x, and 26.3.x, but found " + minecraftVersion + ".");
        }
    }

    /**
     * Loads the extracted jars with its own delegation order instead of parent-first: its parent
     * is null and loadClass never calls super, so lookups go only where the overrides send them.
     * Owned classes come from its own jars first and platform and library prefixes from the
     * bridge. Everything else tries the previous fallback, then the bridge, then its own jars.
     */
    private static final class RuntimeClassLoader extends URLClassLoader {
        /**
         * The loader that defined SimpleGuiApiUniversalRuntime; ensureConfigured points its
         * fallback at this loader after construction.
         */
        private final ClassLoader bridge;
        /**
         * The bridge's earlier fallback, or null. It is consulted before the bridge for ordinary
         * names and after it for bridge-first names.
         */
        private final ClassLoader previousFallback;
        private final String ownedPackagePrefix;
        /**
         * Names of classes this thread is currently delegating to another loader. A lookup for a
         * name already in the set is a call back into this loader and is refused. ThreadLocal
         * keeps each thread's in-flight names separate from other threads.
         */
        private final ThreadLocal<Set<String>> delegationGuard = ThreadLocal.withInitial(HashSet::new);
        /**
         * The same guard for resource lookups, kept separate from the class guard.
         */
        private final ThreadLocal<Set<String>> resourceDelegationGuard = ThreadLocal.withInitial(HashSet::new);

        private RuntimeClassLoader(URL[] urls, ClassLoader bridge, ClassLoader previousFallback, String ownedPackagePrefix) {
            super(urls, null);
            this.bridge = bridge;
            this.previousFallback = previousFallback;
            this.ownedPackagePrefix = ownedPackagePrefix;
        }

        /**
         * The search order depends on the name. net.fabricmc. names come only from the bridge.
         * Bridge-first names come from the bridge, then the previous fallback, and never from this
         * loader's jars. Names under the owned prefix come from this loader's jars first.
         * Everything else comes from the previous fallback, then the bridge, then this loader's
         * jars.
         */
        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            // Trace for an ordinary name such as org.example.Lib: the name is added to the guard
            // and sent to the previous fallback. If that delegate calls back here, the nested call
            // finds the name already guarded and throws at this check. The outer call then carries
            // on with the bridge and then its own jars.
            if (delegationGuard.get().contains(name)) {
                throw new ClassNotFoundException(name);
            }
            // The lock is per name because the static block registers this loader as parallel
            // capable. findLoadedClass first reuses a class already loaded through this loader.
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                // net.fabricmc. names are served only by the bridge. A miss there ends the search
                // rather than falling through to the other sources.
                if (loaded == null && name.startsWith("net.fabricmc.")) {
                    loaded = loadFrom(bridge, name);
                }
                if (loaded == null && name.startsWith("net.fabricmc.")) {
                    throw new ClassNotFoundException(name);
                }
                if (loaded == null && isBridgeFirstClass(name)) {
                    loaded = loadFrom(bridge, name);
                }
                if (loaded == null && isBridgeFirstClass(name)) {
                    loaded = loadFrom(previousFallback, name);
                }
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

        /**
         * Mirrors the class order for resources. Bridge-first paths come from the bridge, then the
         * previous fallback, and never from this loader's jars. Other paths come from this
         * loader's jars, then the previous fallback, then the bridge. A path already being
         * delegated on this thread returns null, which breaks a call-back cycle.
         */
        @Override
        public URL getResource(String name) {
            if (resourceDelegationGuard.get().contains(name)) {
                return null;
            }
            URL resource = null;
            if (isBridgeFirstResource(name)) {
                resource = resourceFrom(bridge, name);
            }
            if (resource == null && isBridgeFirstResource(name)) {
                resource = resourceFrom(previousFallback, name);
            }
            if (resource == null && !isBridgeFirstResource(name)) {
                resource = findResource(name);
            }
            if (resource == null && !isBridgeFirstResource(name)) {
                resource = resourceFrom(previousFallback, name);
            }
            if (resource == null && !isBridgeFirstResource(name)) {
                resource = resourceFrom(bridge, name);
            }
            return resource;
        }

        /**
         * Collects from every source instead of stopping at the first, in the same order as
         * getResource. The LinkedHashSet drops duplicate URLs while keeping the order in which
         * they were first seen. Bridge-first paths such as META-INF/services/ files are never read
         * from this loader's own jars.
         */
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
         * Names under these prefixes, plus the listed bridge classes, are taken as the bridge
         * loader supplies them and are never defined from the runtime jars. This keeps JDK, game,
         * loader and library classes seen by runtime code the same as those on the bridge side.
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
         * Resource-path form of the bridge-first rule, with META-INF/services/ and net/fabricmc/
         * added. JDK paths are not listed here, so they are looked up in this loader's jars first.
         */
        private boolean isBridgeFirstResource(String name) {
            return name.startsWith("META-INF/services/")
                    || EXTRA_BRIDGE_FIRST_RESOURCES.contains(name)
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
                    || name.startsWith("net/fabricmc/");
        }

        /**
         * Only names under the owned prefix are defined early from this loader's jars. Others
         * return null, so the delegates get their turn first.
         */
        private Class<?> findOwnedClass(String name) {
            if (!name.startsWith(ownedPackagePrefix)) {
                return null;
            }
            return findAnyClass(name);
        }

        /**
         * Defines the class from this loader's URLs. A miss gives null so that loadClass can move
         * on.
         */
        private Class<?> findAnyClass(String name) {
            try {
                return findClass(name);
            } catch (ClassNotFoundException ignored) {
                return null;
            }
        }

        // The guard stops recursion when a delegate loader calls back into this loader
        private Class<?> loadFrom(ClassLoader loader, String name) {
            // A missing previous fallback, or a delegate that is this loader, yields null.
            if (loader == null || loader == this) {
                return null;
            }
            try {
                if (loader == bridge) {
                    return loadFromBridge(name);
                }
                // The name is added before delegating and always removed in finally, so an
                // exception in the delegate does not leave the name blocked on this thread. If the
                // name was already present, the delegate is skipped.
                Set<String> guard = delegationGuard.get();
                if (!guard.add(name)) {
                    return null;
                }
                try {
                    return loader.loadClass(name);
                } finally {
                    guard.remove(name);
                }
            } catch (ClassNotFoundException ignored) {
                return null;
            }
        }

        /**
         * The same guard as in loadFrom, used for the bridge. A ClassNotFoundException from the
         * bridge propagates to loadFrom, which turns it into null.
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

        private Class<?> loadFromBridgeExternal(String name) {
            Class<?> loaded = loadFrom(mappedBridgeParentLoader(name), name);
            if (loaded != null) {
                return loaded;
            }
            for (ClassLoader loader : bridgeParentLoaders()) {
                loaded = loadFrom(loader, name);
                if (loaded != null) {
                    return loaded;
                }
            }
            return null;
        }

        private ClassLoader mappedBridgeParentLoader(String name) {
            Object value = readBridgeField("packageToParentLoader");
            if (value instanceof Map<?, ?> map) {
                Object loader = map.get(classPackage(name));
                return loader instanceof ClassLoader classLoader ? classLoader : null;
            }
            return null;
        }

        private List<ClassLoader> bridgeParentLoaders() {
            ArrayList<ClassLoader> loaders = new ArrayList<>();
            addLoader(loaders, readBridgeClassLoaderField("parent"));
            Object allParentLoaders = readBridgeField("allParentLoaders");
            if (allParentLoaders instanceof Iterable<?> iterable) {
                for (Object loader : iterable) {
                    if (loader instanceof ClassLoader classLoader) {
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
            Field field = SimpleGuiApiUniversalRuntime.findField(bridge.getClass(), "fallbackClassLoader");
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
                return null;
            } finally {
                guard.remove(name);
            }
        }

        private ClassLoader readBridgeClassLoaderField(String fieldName) {
            Object value = readBridgeField(fieldName);
            return value instanceof ClassLoader loader ? loader : null;
        }

        private Object readBridgeField(String fieldName) {
            if (bridge == null) {
                return null;
            }
            Field field = SimpleGuiApiUniversalRuntime.findField(bridge.getClass(), fieldName);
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

        private void addLoader(List<ClassLoader> loaders, ClassLoader loader) {
            if (loader != null && loader != this && loader != bridge && !loaders.contains(loader)) {
                loaders.add(loader);
            }
        }

        private String classPackage(String name) {
            int dot = name.lastIndexOf('.');
            return dot < 0 ? "" : name.substring(0, dot);
        }

        /**
         * The same pattern as loadFrom for single resources, with its own guard set. A null
         * delegate or this loader itself gives null.
         */
        private URL resourceFrom(ClassLoader loader, String name) {
            if (loader == null || loader == this) {
                return null;
            }
            if (loader == bridge) {
                return resourceFromBridge(name);
            }
            Set<String> guard = resourceDelegationGuard.get();
            if (!guard.add(name)) {
                return null;
            }
            try {
                return loader.getResource(name);
            } finally {
                guard.remove(name);
            }
        }

        /**
         * Multi-resource variant. A skipped or guarded lookup yields an empty enumeration, so
         * callers can merge results without null checks.
         */
        private Enumeration<URL> resourcesFrom(ClassLoader loader, String name) throws IOException {
            if (loader == null || loader == this) {
                return Collections.emptyEnumeration();
            }
            if (loader == bridge) {
                return resourcesFromBridge(name);
            }
            Set<String> guard = resourceDelegationGuard.get();
            if (!guard.add(name)) {
                return Collections.emptyEnumeration();
            }
            try {
                return loader.getResources(name);
            } finally {
                guard.remove(name);
            }
        }

        /**
         * Guarded bridge lookup. The name is removed in finally, so a failing call does not leave
         * it blocked.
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

        /**
         * Enumeration form of resourceFromBridge, returning an empty enumeration when the name is
         * already in flight on this thread.
         */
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
         * Drains source into target. With a Set as target, repeated URLs are kept only once.
         */
        private void addAll(Set<URL> target, Enumeration<URL> source) {
            while (source.hasMoreElements()) {
                target.add(source.nextElement());
            }
        }

        static {
            // Makes getClassLoadingLock hand out a lock per class name instead of the loader
            // itself, so different classes can load in parallel. Registration takes effect for
            // instances created after it, which is why it sits in the static initializer.
            registerAsParallelCapable();
        }
    }
}
