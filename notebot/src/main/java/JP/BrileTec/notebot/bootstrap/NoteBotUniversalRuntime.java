/*
 * Starts a mod whose real code lives in a runtime jar bundled inside this jar, with one jar per
 * loader kind and Minecraft version. On first use it reads the Minecraft version and game
 * directory from the running loader and copies the matching jar and its nested jars into a cache
 * folder. It then builds a RuntimeClassLoader over those jars and installs it as the fallback of
 * the loader that loaded this class. The package-level entry points are synchronized and each
 * calls ensureConfigured first, so setup runs once per successful attempt and the static state is
 * shared. After setup, entrypoint and config screen classes are created reflectively in the
 * runtime loader, and mixin class lists are read from per-variant JSON configs by a small string
 * scanner.
 */
package JP.BrileTec.notebot.bootstrap;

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

@SuppressWarnings("unused")
final class NoteBotUniversalRuntime {
    /**
     * Used as the prefix of every mixin config resource name and in the unsupported-version
     * message.
     */
    private static final String MOD_ID = "notebot";
    private static final String DISPLAY_NAME = "NoteBot";
    /**
     * Bundled jars are looked up at RUNTIME_ROOT/<loader id>/<variant directory>/RUNTIME_JAR_NAME,
     * e.g. META-INF/notebot/runtime/neoforge/1_21/notebot-runtime.jar. The same file name is
     * reused for the cached copy.
     */
    private static final String RUNTIME_ROOT = "META-INF/notebot/runtime";
    private static final String RUNTIME_JAR_NAME = "notebot-runtime.jar";

    /**
     * Only names with this prefix are searched in the runtime jars before previousFallback and the
     * bridge; other non-bridge-first names reach the runtime jars last.
     */
    private static final String OWNED_PACKAGE_PREFIX = "JP.BrileTec.NoteBot.";

    /**
     * Exact class names added to the bridge-first class rule in isBridgeFirstClass.
     */
    private static final Set<String> EXTRA_BRIDGE_FIRST_CLASSES = Set.of();

    /**
     * Exact resource paths, in slash form, added to the bridge-first resource rule.
     */
    private static final Set<String> EXTRA_BRIDGE_FIRST_RESOURCES = Set.of();

    /**
     * Dotted package prefixes matched with startsWith in isBridgeFirstClass.
     */
    private static final Set<String> EXTRA_BRIDGE_FIRST_PACKAGE_PREFIXES = Set.of();

    /**
     * Slash-form path prefixes matched with startsWith in isBridgeFirstResource.
     */
    private static final Set<String> EXTRA_BRIDGE_FIRST_RESOURCE_PREFIXES = Set.of();

    /**
     * Set to true only as the last step of a successful setup, so a failed attempt leaves it false
     * and the next synchronized call repeats the whole setup.
     */
    private static boolean configured;
    /**
     * Null until setup succeeds; invokeEntrypoint and createRuntimeConfigScreen load classes
     * through it and need setup to have run first.
     */
    private static RuntimeClassLoader runtimeClassLoader;
    /**
     * Chosen from the detected Minecraft version and used for the cache folder, the bundled jar
     * directory and the mixin config names.
     */
    private static RuntimeVariant selectedVariant;

    private NoteBotUniversalRuntime() {
    }

    /**
     * Runs the setup, then constructs the entrypoint class inside the runtime loader with the
     * given arguments.
     */
    static synchronized void launch(LoaderKind loaderKind, String entrypointClassName, Object... constructorArgs) {
        ensureConfigured(loaderKind);
        invokeEntrypoint(entrypointClassName, constructorArgs);
    }

    /**
     * Dispatches on loader kind: FORGE uses the Forge handler API, and the other kind uses the
     * NeoForge factory interface. Both register a factory that defers screen creation to the
     * runtime class named here.
     */
    static synchronized void registerConfigScreen(LoaderKind loaderKind, String factoryClassName,
                                                   String factoryMethodName) {
        ensureConfigured(loaderKind);
        try {
            if (loaderKind == LoaderKind.FORGE) {
                registerForgeConfigScreen(factoryClassName, factoryMethodName);
            } else {
                registerNeoForgeConfigScreen(factoryClassName, factoryMethodName);
            }
        } catch (ClassNotFoundException missing) {
            System.out.println("[" + DISPLAY_NAME + "] Config screen API unavailable for " + loaderKind.id() + ".");
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to register " + DISPLAY_NAME + " config screen for "
                                                    + loaderKind.id() + ".",
                                            exception);
        }
    }

    private static void registerNeoForgeConfigScreen(String factoryClassName, String factoryMethodName)
            throws ReflectiveOperationException {
        Class<?> factoryInterface = Class.forName("net.neoforged.neoforge.client.gui.IConfigScreenFactory");
        // The proxy answers Object methods itself and turns every other call into
        // createRuntimeConfigScreen. It takes the call's second argument as the parent screen; a
        // call with fewer than two arguments gets null, which lets findConstructor and
        // findFactoryMethod accept any single-parameter candidate.
        Object factory = Proxy.newProxyInstance(factoryInterface.getClassLoader(), new Class<?>[] {factoryInterface},
                                               (proxy, method, args) -> method.getDeclaringClass() == Object.class
                                                       ? handleObjectMethod(proxy, method, args)
                                                       : createRuntimeConfigScreen(factoryClassName,
                                                                                  factoryMethodName,
                                                                                  args == null || args.length <= 1
                                                                                          ? null
                                                                                          : args[1]));

        // The active mod container is fetched from the loading context at registration time.
        Object context = Class.forName("net.neoforged.fml.ModLoadingContext").getMethod("get").invoke(null);
        Object container = context.getClass().getMethod("getActiveContainer").invoke(context);
        // The proxy itself is tried first. If no registerExtensionPoint overload accepts it,
        // registerExtensionPoint throws NoSuchMethodException and the proxy is registered again
        // wrapped in a Supplier.
        try {
            registerExtensionPoint(container, factoryInterface, factory);
        } catch (NoSuchMethodException missing) {
            Supplier<Object> supplier = () -> factory;
            registerExtensionPoint(container, factoryInterface, supplier);
        }
    }

    private static void registerForgeConfigScreen(String factoryClassName, String factoryMethodName)
            throws ReflectiveOperationException {
        Class<?> factoryType =
                Class.forName("net.minecraftforge.client.ConfigScreenHandler$ConfigScreenFactory");
        // Each call from the handler builds a new screen through the runtime class, with the
        // handler's argument passed on as the parent.
        Function<Object, Object> factoryFunction = parent ->
                createRuntimeConfigScreen(factoryClassName, factoryMethodName, parent);
        // The handler type is built through its constructor that takes a Function, so the lambda
        // above becomes the screen factory.
        Object factory = factoryType.getConstructor(Function.class).newInstance(factoryFunction);
        Object context =
                Class.forName("net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext")
                        .getMethod("get")
                        .invoke(null);
        Object container = context.getClass().getMethod("getContainer").invoke(context);
        Supplier<Object> supplier = () -> factory;
        // The Forge container is always given a Supplier wrapping the factory.
        registerExtensionPoint(container, factoryType, supplier);
    }

    /**
     * Scans the container's public methods for the first registerExtensionPoint with two
     * parameters, a Class-typed first parameter and a second parameter that accepts the
     * registration's runtime class. The scan follows the order getMethods returns. If nothing
     * matches it throws NoSuchMethodException, which the NeoForge path catches to retry with a
     * Supplier.
     */
    private static void registerExtensionPoint(Object container, Class<?> pointType, Object registration)
            throws ReflectiveOperationException {
        for (Method method : container.getClass().getMethods()) {
            if (!"registerExtensionPoint".equals(method.getName())) {
                continue;
            }
            Class<?>[] parameterTypes = method.getParameterTypes();
            if (parameterTypes.length == 2 && Class.class.isAssignableFrom(parameterTypes[0])
                    && parameterTypes[1].isAssignableFrom(registration.getClass())) {
                // setAccessible lets the call go through when the method is declared in a class
                // that is not public.
                method.setAccessible(true);
                method.invoke(container, pointType, registration);
                return;
            }
        }
        throw new NoSuchMethodException(container.getClass().getName() + ".registerExtensionPoint");
    }

    /**
     * Builds the screen in the runtime loader. A blank or null method name means a constructor
     * taking the parent; otherwise a static method of that name on the factory class is called
     * with the parent. The thread context loader points at the runtime loader for the call and is
     * restored in finally, even on failure.
     */
    private static Object createRuntimeConfigScreen(String factoryClassName, String factoryMethodName,
                                                     Object parent) {
        Thread thread = Thread.currentThread();
        ClassLoader previousContext = thread.getContextClassLoader();
        thread.setContextClassLoader(runtimeClassLoader);
        try {
            // Initialization is requested, so static initializers of the factory class run here,
            // while the context loader is switched.
            Class<?> factoryClass = Class.forName(factoryClassName, true, runtimeClassLoader);
            if (factoryMethodName == null || factoryMethodName.isBlank()) {
                Constructor<?> constructor = findConstructor(factoryClass, new Object[] {parent});
                if (constructor == null) {
                    throw new NoSuchMethodException(factoryClassName + "(Screen)");
                }
                constructor.setAccessible(true);
                return constructor.newInstance(parent);
            }

            Method method = findFactoryMethod(factoryClass, factoryMethodName, parent);
            if (method == null) {
                throw new NoSuchMethodException(factoryClassName + "." + factoryMethodName + "(Screen)");
            }
            method.setAccessible(true);
            // The null receiver means only a static factory method can be invoked.
            return method.invoke(null, parent);
        } catch (InvocationTargetException exception) {
            Throwable cause = exception.getCause();
            if (cause instanceof RuntimeException runtimeException) {
                throw runtimeException;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException(DISPLAY_NAME + " config screen factory failed.", cause);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(DISPLAY_NAME + " config screen factory not found: "
                                                    + factoryClassName,
                                            exception);
        } finally {
            thread.setContextClassLoader(previousContext);
        }
    }

    /**
     * Only methods declared directly on the type are searched, not inherited ones. The first one
     * in getDeclaredMethods order with the right name and one parameter wins. A null argument
     * matches any parameter type; otherwise the parameter must accept the argument's runtime
     * class.
     */
    private static Method findFactoryMethod(Class<?> type, String methodName, Object argument) {
        for (Method method : type.getDeclaredMethods()) {
            if (!methodName.equals(method.getName())) {
                continue;
            }
            Class<?>[] parameterTypes = method.getParameterTypes();
            if (parameterTypes.length == 1
                    && (argument == null || parameterTypes[0].isAssignableFrom(argument.getClass()))) {
                return method;
            }
        }
        return null;
    }

    /**
     * Proxy identity drives equals and hashCode, so two proxies are equal only when they are the
     * same object. This keeps hash-based collections consistent. Any other Object method throws.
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

    /**
     * Only forces setup, so the runtime loader and the selected variant exist before mixin
     * processing begins.
     */
    static synchronized void prepareForMixins(LoaderKind loaderKind) {
        ensureConfigured(loaderKind);
    }

    /**
     * Picks the client config when the mixin package ends with ".client". For example, NEOFORGE
     * with variant 1_21 and package "a.mixin.client" reads
     * "notebot.neoforge.1_21.client.mixins.json". The "mixins" entries come first, then the
     * "client" entries; a missing config yields an empty list.
     */
    static synchronized List<String> selectedMixins(LoaderKind loaderKind, String mixinPackage) {
        ensureConfigured(loaderKind);
        boolean clientConfig = mixinPackage != null && mixinPackage.endsWith(".client");
        String config = loaderKind.mixinConfig(MOD_ID, selectedVariant, clientConfig);
        List<String> mixins = new ArrayList<>();
        mixins.addAll(readMixinList(config, "mixins"));
        mixins.addAll(readMixinList(config, "client"));
        return mixins;
    }

    /**
     * The order of the setup steps matters: detect the version and select a variant, extract the
     * jars, read the old fallback, build the loader, attach it, then mark setup done.
     */
    private static void ensureConfigured(LoaderKind loaderKind) {
        if (configured) {
            return;
        }

        // Version detection and variant selection run outside the try. Their IllegalStateException
        // therefore propagates unwrapped and leaves configured false.
        String minecraftVersion = minecraftVersion(loaderKind);
        selectedVariant = RuntimeVariant.select(minecraftVersion);
        try {
            // The cache path is separated by loader and variant, e.g. <game
            // dir>/.notebot-universal/forge/mc-1_21.
            Path cacheDir = gameDir(loaderKind)
                    .resolve(".notebot-universal")
                    .resolve(loaderKind.id())
                    .resolve(selectedVariant.cacheKey());
            Files.createDirectories(cacheDir);

            // The bundled jar is copied again on every setup, replacing any earlier copy.
            Path runtimeJar = extractRuntimeJar(loaderKind, selectedVariant.directory(), cacheDir);
            List<Path> classpath = new ArrayList<>();
            classpath.add(runtimeJar);
            // The runtime jar comes first on the classpath, followed by its nested jars copied
            // into the jarjar subfolder.
            classpath.addAll(extractNestedJarJars(runtimeJar, cacheDir.resolve("jarjar")));

            ClassLoader loader = NoteBotUniversalRuntime.class.getClassLoader();
            // The current fallback is read before it is replaced. The runtime loader keeps it and
            // consults it, so lookups that used to reach it still can.
            ClassLoader previousFallback = readFallbackClassLoader(loader);
            runtimeClassLoader = new RuntimeClassLoader(toUrls(classpath), loader, previousFallback, OWNED_PACKAGE_PREFIX);
            // Attaching the runtime loader as the fallback lets the bootstrap loader resolve
            // runtime classes it cannot find itself. The delegation guards in RuntimeClassLoader
            // stop the resulting loop between the two loaders.
            setFallbackClassLoader(loader, runtimeClassLoader);
            // The context loader is switched for the rest of this thread: FORGE gets the runtime
            // loader, and the other kind keeps the loader of this class.
            Thread.currentThread().setContextClassLoader(
                    loaderKind == LoaderKind.FORGE ? runtimeClassLoader : loader);
            configured = true;
            System.out.println("[" + DISPLAY_NAME + "] Selected " + loaderKind.id() + " runtime "
                                       + selectedVariant.directory() + " for Minecraft " + minecraftVersion + ".");
        } catch (IOException exception) {
            throw new IllegalStateException("Failed to prepare " + DISPLAY_NAME + " runtime for Minecraft "
                                                    + minecraftVersion + ".",
                                            exception);
        }
    }

    /**
     * Creates the entrypoint with the runtime loader as the context loader for the duration of the
     * call. The instance is not kept; the constructor's own effects are what matter.
     */
    private static void invokeEntrypoint(String entrypointClassName, Object... constructorArgs) {
        Thread thread = Thread.currentThread();
        ClassLoader previousContext = thread.getContextClassLoader();
        thread.setContextClassLoader(runtimeClassLoader);
        try {
            Class<?> entrypoint = Class.forName(entrypointClassName, true, runtimeClassLoader);
            Constructor<?> constructor = findConstructor(entrypoint, constructorArgs);
            if (constructor == null) {
                throw new NoSuchMethodException(entrypointClassName);
            }
            constructor.setAccessible(true);
            constructor.newInstance(constructorArgs);
        } catch (InvocationTargetException exception) {
            Throwable cause = exception.getCause();
            if (cause instanceof RuntimeException runtimeException) {
                throw runtimeException;
            } else if (cause instanceof Error error) {
                throw error;
            } else {
                throw new IllegalStateException(DISPLAY_NAME + " runtime entrypoint failed: " + entrypointClassName,
                                                cause);
            }
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(DISPLAY_NAME + " runtime entrypoint not found: " + entrypointClassName,
                                            exception);
        } finally {
            thread.setContextClassLoader(previousContext);
        }
    }

    /**
     * Returns the first declared constructor, in reflection order, whose parameter count equals
     * the argument count and whose parameter types each accept the non-null argument at that
     * position. A null argument matches any parameter. A boxed argument never matches a primitive
     * parameter, because Integer is not assignable to int.class. With no arguments, the no-arg
     * constructor matches.
     */
    private static Constructor<?> findConstructor(Class<?> type, Object[] constructorArgs) {
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            Class<?>[] parameterTypes = constructor.getParameterTypes();
            if (parameterTypes.length != constructorArgs.length) {
                continue;
            }

            boolean matches = true;
            for (int index = 0; index < parameterTypes.length; index++) {
                Object argument = constructorArgs[index];
                if (argument != null && !parameterTypes[index].isAssignableFrom(argument.getClass())) {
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
     * Forge exposes the version through FMLLoader.versionInfo(); the other loader exposes it
     * through an FMLLoader.getCurrent() instance. String.valueOf turns a null result into "null",
     * which RuntimeVariant.select then rejects.
     */
    private static String minecraftVersion(LoaderKind loaderKind) {
        try {
            if (loaderKind == LoaderKind.FORGE) {
                Class<?> fmlLoader = Class.forName("net.minecraftforge.fml.loading.FMLLoader");
                Object versionInfo = fmlLoader.getMethod("versionInfo").invoke(null);
                return String.valueOf(versionInfo.getClass().getMethod("mcVersion").invoke(versionInfo));
            }

            Class<?> fmlLoader = Class.forName("net.neoforged.fml.loading.FMLLoader");
            Object current = fmlLoader.getMethod("getCurrent").invoke(null);
            Object versionInfo = current.getClass().getMethod("getVersionInfo").invoke(current);
            return String.valueOf(versionInfo.getClass().getMethod("mcVersion").invoke(versionInfo));
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to detect Minecraft version for " + loaderKind.id() + ".",
                                            exception);
        }
    }

    /**
     * Forge reads the GAMEDIR holder and calls get() on it. The other loader asks the program
     * arguments for getGameDir, or falls back to getOrDefault("gameDir", ".") when that method is
     * absent. A value that is neither a Path nor a non-blank String falls through to the current
     * directory.
     */
    private static Path gameDir(LoaderKind loaderKind) {
        try {
            if (loaderKind == LoaderKind.FORGE) {
                Class<?> fmlPaths = Class.forName("net.minecraftforge.fml.loading.FMLPaths");
                Object gameDir = fmlPaths.getField("GAMEDIR").get(null);
                return (Path) gameDir.getClass().getMethod("get").invoke(gameDir);
            }

            Class<?> fmlLoader = Class.forName("net.neoforged.fml.loading.FMLLoader");
            Object current = fmlLoader.getMethod("getCurrent").invoke(null);
            Object programArgs = current.getClass().getMethod("getProgramArgs").invoke(current);
            Object gameDir;
            try {
                gameDir = programArgs.getClass().getMethod("getGameDir").invoke(programArgs);
            } catch (NoSuchMethodException missing) {
                gameDir = programArgs.getClass()
                        .getMethod("getOrDefault", String.class, String.class)
                        .invoke(programArgs, "gameDir", ".");
            }
            if (gameDir instanceof Path path) {
                return path;
            }
            if (gameDir instanceof String value && !value.isBlank()) {
                return Path.of(value);
            }
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to resolve game directory for " + loaderKind.id() + ".",
                                            exception);
        }
        return Path.of(".");
    }

    /**
     * Reads the resource through this class's loader. A missing resource becomes an IOException,
     * which ensureConfigured wraps with the Minecraft version.
     */
    private static Path extractRuntimeJar(LoaderKind loaderKind, String directory, Path cacheDir) throws IOException {
        String resourceName = RUNTIME_ROOT + "/" + loaderKind.id() + "/" + directory + "/" + RUNTIME_JAR_NAME;
        Path output = cacheDir.resolve(RUNTIME_JAR_NAME);
        try (InputStream input = NoteBotUniversalRuntime.class.getClassLoader().getResourceAsStream(resourceName)) {
            if (input == null) {
                throw new IOException("Missing bundled runtime jar: " + resourceName);
            }
            Files.copy(input, output, StandardCopyOption.REPLACE_EXISTING);
        }
        return output;
    }

    /**
     * Copies every non-directory entry under META-INF/jarjar/ ending in ".jar" into outputDir,
     * keyed by file name alone. Nested subfolders are therefore flattened, and entries with the
     * same file name replace each other on disk. A path that is not a regular file yields an empty
     * list.
     */
    private static List<Path> extractNestedJarJars(Path runtimeJar, Path outputDir) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (!Files.isRegularFile(runtimeJar)) {
            return jars;
        }

        Files.createDirectories(outputDir);
        try (JarFile jar = new JarFile(runtimeJar.toFile())) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String name = entry.getName();
                if (!entry.isDirectory() && name.startsWith("META-INF/jarjar/") && name.endsWith(".jar")) {
                    Path output = outputDir.resolve(Path.of(name).getFileName().toString());
                    try (InputStream input = jar.getInputStream(entry)) {
                        Files.copy(input, output, StandardCopyOption.REPLACE_EXISTING);
                    }
                    jars.add(output);
                }
            }
        }
        return jars;
    }

    /**
     * Converts each path to a file URL in list order, so classpath order is kept for
     * URLClassLoader.
     */
    private static URL[] toUrls(List<Path> paths) throws IOException {
        URL[] urls = new URL[paths.size()];
        for (int i = 0; i < paths.size(); i++) {
            urls[i] = paths.get(i).toUri().toURL();
        }
        return urls;
    }

    /**
     * Returns the current value of a fallbackClassLoader field found on the loader's class or its
     * superclasses. It returns null when the field is absent, unreadable, not a ClassLoader, or
     * the loader itself.
     */
    private static ClassLoader readFallbackClassLoader(ClassLoader loader) {
        Field field = findFallbackField(loader.getClass());
        if (field == null) {
            return null;
        }
        try {
            field.setAccessible(true);
            Object value = field.get(loader);
            return value instanceof ClassLoader classLoader && classLoader != loader ? classLoader : null;
        } catch (IllegalAccessException exception) {
            return null;
        }
    }

    /**
     * Requires a public setFallbackClassLoader(ClassLoader) on the loader's class. Without it,
     * setup fails and configured stays false.
     */
    private static void setFallbackClassLoader(ClassLoader loader, ClassLoader fallback) {
        try {
            Method method = loader.getClass().getMethod("setFallbackClassLoader", ClassLoader.class);
            method.invoke(loader, fallback);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to attach " + DISPLAY_NAME + " runtime class loader.", exception);
        }
    }

    private static Field findFallbackField(Class<?> type) {
        return findField(type, "fallbackClassLoader");
    }

    /**
     * Walks up from the type to Object, using getDeclaredField so private fields are found. It
     * returns the first match, or null when no class in the chain declares the name.
     */
    private static Field findField(Class<?> type, String fieldName) {
        Class<?> current = type;
        while (current != null) {
            try {
                return current.getDeclaredField(fieldName);
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Configs are read through this class's loader, not the runtime loader, so they must sit
     * beside this bootstrap class.
     */
    private static List<String> readMixinList(String config, String key) {
        try (InputStream input = NoteBotUniversalRuntime.class.getClassLoader().getResourceAsStream(config)) {
            if (input == null) {
                return List.of();
            }
            String json = new String(input.readAllBytes(), StandardCharsets.UTF_8);
            return parseStringArray(json, key);
        } catch (IOException exception) {
            throw new IllegalStateException("Failed to read selected mixin configuration " + config + ".",
                                            exception);
        }
    }

    /**
     * Scans text rather than parsing JSON. It finds the first occurrence of the quoted key
     * anywhere in the text, then the first '[' after it, then the first ']' after that, even one
     * inside a string. Any missing step returns an empty list. Example: {"mixins":["a.B", "c.D"]}
     * with key "mixins" gives [a.B, c.D].
     */
    private static List<String> parseStringArray(String json, String key) {
        String marker = "\"" + key + "\"";
        int keyIndex = json.indexOf(marker);
        if (keyIndex < 0) {
            return List.of();
        }

        int arrayStart = json.indexOf('[', keyIndex + marker.length());
        if (arrayStart < 0) {
            return List.of();
        }

        int arrayEnd = json.indexOf(']', arrayStart + 1);
        if (arrayEnd < 0) {
            return List.of();
        }

        List<String> values = new ArrayList<>();
        String array = json.substring(arrayStart + 1, arrayEnd);
        boolean inString = false;
        boolean escaping = false;
        StringBuilder value = new StringBuilder();
        for (int index = 0; index < array.length(); index++) {
            char current = array.charAt(index);
            // Outside a string only an opening quote matters; commas, spaces and other tokens are
            // skipped, and the buffer is cleared for the new value.
            if (!inString) {
                if (current == '"') {
                    inString = true;
                    value.setLength(0);
                }
                continue;
            }

            // A backslash keeps the next character literally, so \" adds a quote and \n adds the
            // letter n.
            if (escaping) {
                value.append(current);
                escaping = false;
            } else if (current == '\\') {
                escaping = true;
            } else if (current == '"') {
                values.add(value.toString());
                inString = false;
            } else {
                value.append(current);
            }
        }
        return values;
    }

    /**
     * Each constant's id names its folders in the bundled jar, the cache path and the mixin config
     * files.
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

        /**
         * Example: FORGE, variant 26_1, client true gives "notebot.forge.26_1.client.mixins.json".
         */
        String mixinConfig(String modId, RuntimeVariant variant, boolean client) {
            return modId + "." + id + "." + variant.directory() + (client ? ".client" : "") + ".mixins.json";
        }
    }

    /**
     * Pairs the bundled jar directory with the cache folder name for one supported version line.
     */
    private record RuntimeVariant(String directory, String cacheKey) {
        /**
         * The version is lowercased first. "1.21" or anything starting with "1.21." maps to 1_21,
         * so "1.21.4" gives ("1_21", "mc-1_21") and "1.210" does not match. The 26.2 and 26.1
         * prefixes follow. Null becomes an empty string and, like any other version, ends in
         * IllegalStateException.
         */
        private static RuntimeVariant select(String minecraftVersion) {
            String normalized = minecraftVersion == null ? "" : minecraftVersion.toLowerCase(Locale.ROOT);
            if (normalized.equals("1.21") || normalized.startsWith("1.21.")) {
                return new RuntimeVariant("1_21", "mc-1_21");
            }
            if (normalized.startsWith("26.2")) {
                return new RuntimeVariant("26_2", "mc-26_2");
            }
            if (normalized.startsWith("26.1")) {
                return new RuntimeVariant("26_1", "mc-26_1");
            }
            throw new IllegalStateException(MOD_ID + " supports Minecraft 1.21.x, 26.1.x, and 26.2.x, but found "
                                                    + minecraftVersion + ".");
        }
    }

    /**
     * The parent is null, so the superclass never delegates on its own. loadClass and the resource
     * methods decide the order of the runtime jars, the bridge (this class's own loader), that
     * loader's parents and previousFallback.
     */
    private static final class RuntimeClassLoader extends URLClassLoader {
        static {
            // Registering as parallel capable makes getClassLoadingLock return a lock per class
            // name instead of the loader itself.
            registerAsParallelCapable();
        }

        private final ClassLoader bridge;
        private final ClassLoader previousFallback;
        private final String ownedPackagePrefix;
        /**
         * Per-thread sets of names being delegated right now. When the bridge, whose fallback is
         * this loader, calls back for the same name, the guard answers not-found instead of
         * recursing forever.
         */
        private final ThreadLocal<Set<String>> delegationGuard = ThreadLocal.withInitial(HashSet::new);
        /**
         * Kept separate from the class guard, so a class lookup in progress never blocks a
         * resource lookup for the same string.
         */
        private final ThreadLocal<Set<String>> resourceDelegationGuard = ThreadLocal.withInitial(HashSet::new);

        private RuntimeClassLoader(URL[] urls, ClassLoader bridge, ClassLoader previousFallback,
                                   String ownedPackagePrefix) {
            super(urls, null);
            this.bridge = bridge;
            this.previousFallback = previousFallback;
            this.ownedPackagePrefix = ownedPackagePrefix;
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            // The name is already being delegated on this thread, so this call came back through a
            // fallback chain and must fail to end the cycle.
            if (delegationGuard.get().contains(name)) {
                throw new ClassNotFoundException(name);
            }
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                // net.fabricmc names come only from the bridge; if it lacks them, the lookup fails
                // without trying any other source.
                if (loaded == null && name.startsWith("net.fabricmc.")) {
                    loaded = loadFrom(bridge, name);
                }
                if (loaded == null && name.startsWith("net.fabricmc.")) {
                    throw new ClassNotFoundException(name);
                }
                // Parent-first platform and loader classes come from the bridge's external parent loaders,
                // never from the bridge itself.
                if (loaded == null && isBridgeParentFirstClass(name)) {
                    loaded = loadFromBridgeExternal(name);
                }
                // Parent-first names are never taken from the runtime jars or the bridge; failing
                // here ends the search.
                if (loaded == null && isBridgeParentFirstClass(name)) {
                    throw new ClassNotFoundException(name);
                }
                // Bridge-first names try the bridge, then previousFallback, and never the runtime
                // jars. Parent-first names also match this rule but have already been loaded or
                // rejected above.
                if (loaded == null && isBridgeFirstClass(name)) {
                    loaded = loadFrom(bridge, name);
                }
                if (loaded == null && isBridgeFirstClass(name)) {
                    loaded = loadFrom(previousFallback, name);
                }
                // Other names: the owned prefix comes from the runtime jars first, then
                // previousFallback, then the bridge, then the runtime jars for any name. For
                // example, a library class from a nested jar that no other loader has ends up at
                // findAnyClass.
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
                // Linking happens only when the caller asks for it, as with ClassLoader.loadClass.
                if (resolve) {
                    resolveClass(loaded);
                }
                return loaded;
            }
        }

        @Override
        public URL getResource(String name) {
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
            return !isBridgeFirstResource(name) ? resourceFrom(bridge, name) : null;
        }

        @Override
        public Enumeration<URL> getResources(String name) throws IOException {
            if (resourceDelegationGuard.get().contains(name)) {
                return Collections.emptyEnumeration();
            }
            Set<URL> resources = new LinkedHashSet<>();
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
         * Names matched here are served by other loaders and never defined by this loader.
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
                    || name.startsWith("JP.BrileTec.simpleguiapi.")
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
         * Parent-first names are a subset of the bridge-first ones. They are looked up only in the
         * loaders behind the bridge, never in the bridge itself.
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
         * Slash-form counterpart of the class rules. It also covers net/fabricmc/, which for
         * classes has its own bridge-only rule.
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
         * findClass searches only this loader's URLs, so owned classes are defined here rather
         * than borrowed from another loader.
         */
        private Class<?> findOwnedClass(String name) {
            if (!name.startsWith(ownedPackagePrefix)) {
                return null;
            }
            return findAnyClass(name);
        }

        /**
         * A missing class becomes null, so loadClass can move on to the next source.
         */
        private Class<?> findAnyClass(String name) {
            try {
                return findClass(name);
            } catch (ClassNotFoundException exception) {
                return null;
            }
        }

        /**
         * Skips absent sources and this loader itself, and sends the bridge through
         * loadFromBridge. Other loaders are called with the name guarded and released in finally.
         * A name already guarded, or not found, returns null.
         */
        private Class<?> loadFrom(ClassLoader loader, String name) {
            if (loader == null || loader == this) {
                return null;
            }
            try {
                if (loader == bridge) {
                    return loadFromBridge(name);
                }
                Set<String> guardedNames = delegationGuard.get();
                if (!guardedNames.add(name)) {
                    return null;
                }
                try {
                    return loader.loadClass(name);
                } finally {
                    guardedNames.remove(name);
                }
            } catch (ClassNotFoundException exception) {
                return null;
            }
        }

        /**
         * Not-found from the bridge propagates to loadFrom's catch, which turns it into null.
         */
        private Class<?> loadFromBridge(String name) throws ClassNotFoundException {
            Set<String> guardedNames = delegationGuard.get();
            if (!guardedNames.add(name)) {
                return null;
            }
            try {
                return bridge.loadClass(name);
            } finally {
                guardedNames.remove(name);
            }
        }

        private ClassLoader bridgeParent() {
            return bridge == null ? null : bridge.getParent();
        }

        /**
         * The loader mapped to the class's package is tried first, then each distinct parent
         * loader in order.
         */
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

        /**
         * Reads the bridge's packageToParentLoader map by reflection and looks up the package. For
         * example, "net.neoforged.fml.loading.FMLLoader" is looked up as
         * "net.neoforged.fml.loading". A missing field or an entry that is not a ClassLoader gives
         * null.
         */
        private ClassLoader mappedBridgeParentLoader(String name) {
            Object value = readBridgeField("packageToParentLoader");
            if (value instanceof Map<?, ?> map) {
                Object loader = map.get(classPackage(name));
                return loader instanceof ClassLoader classLoader ? classLoader : null;
            }
            return null;
        }

        /**
         * Order: the bridge's parent field, every ClassLoader in its allParentLoaders field, the
         * bridge's getParent(), then the system loader. Duplicates, nulls, the bridge and this
         * loader are dropped.
         */
        private List<ClassLoader> bridgeParentLoaders() {
            List<ClassLoader> loaders = new ArrayList<>();
            addLoader(loaders, readBridgeClassLoaderField("parent"));
            Object value = readBridgeField("allParentLoaders");
            if (value instanceof Iterable<?> iterable) {
                for (Object item : iterable) {
                    if (item instanceof ClassLoader classLoader) {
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
            Set<String> guardedNames = delegationGuard.get();
            if (!guardedNames.add(name)) {
                return null;
            }
            try {
                field.setAccessible(true);
                Object original = field.get(bridge);
                field.set(bridge, null);
                try {
                    return bridge.loadClass(name);
                } finally {
                    field.set(bridge, original);
                }
            } catch (ClassNotFoundException | IllegalAccessException | RuntimeException exception) {
                return null;
            } finally {
                guardedNames.remove(name);
            }
        }

        private ClassLoader readBridgeClassLoaderField(String fieldName) {
            Object value = readBridgeField(fieldName);
            return value instanceof ClassLoader classLoader ? classLoader : null;
        }

        /**
         * Returns null when the bridge is absent, lacks the field, or refuses access.
         * RuntimeException covers a failing setAccessible.
         */
        private Object readBridgeField(String fieldName) {
            if (bridge == null) {
                return null;
            }
            Field field = findField(bridge.getClass(), fieldName);
            if (field == null) {
                return null;
            }
            try {
                field.setAccessible(true);
                return field.get(bridge);
            } catch (IllegalAccessException | RuntimeException exception) {
                return null;
            }
        }

        /**
         * The list stays small, so a linear contains check is enough to keep each loader once.
         */
        private void addLoader(List<ClassLoader> loaders, ClassLoader loader) {
            if (loader == null || loader == this || loader == bridge || loaders.contains(loader)) {
                return;
            }
            loaders.add(loader);
        }

        /**
         * Returns everything before the last dot; a name without a dot gives an empty package.
         */
        private String classPackage(String name) {
            int index = name.lastIndexOf('.');
            return index < 0 ? "" : name.substring(0, index);
        }

        /**
         * Resource counterpart of loadFrom, guarded by the resource set so a lookup that comes
         * back through a fallback gets null.
         */
        private URL resourceFrom(ClassLoader loader, String name) {
            if (loader == null || loader == this) {
                return null;
            }
            if (loader == bridge) {
                return resourceFromBridge(name);
            }
            Set<String> guardedNames = resourceDelegationGuard.get();
            if (!guardedNames.add(name)) {
                return null;
            }
            try {
                return loader.getResource(name);
            } finally {
                guardedNames.remove(name);
            }
        }

        /**
         * Like resourceFrom, but returns an empty enumeration wherever resourceFrom returns null.
         */
        private Enumeration<URL> resourcesFrom(ClassLoader loader, String name) throws IOException {
            if (loader == null || loader == this) {
                return Collections.emptyEnumeration();
            }
            if (loader == bridge) {
                return resourcesFromBridge(name);
            }
            Set<String> guardedNames = resourceDelegationGuard.get();
            if (!guardedNames.add(name)) {
                return Collections.emptyEnumeration();
            }
            try {
                return loader.getResources(name);
            } finally {
                guardedNames.remove(name);
            }
        }

        private URL resourceFromBridge(String name) {
            Set<String> guardedNames = resourceDelegationGuard.get();
            if (!guardedNames.add(name)) {
                return null;
            }
            try {
                return bridge.getResource(name);
            } finally {
                guardedNames.remove(name);
            }
        }

        private Enumeration<URL> resourcesFromBridge(String name) throws IOException {
            Set<String> guardedNames = resourceDelegationGuard.get();
            if (!guardedNames.add(name)) {
                return Collections.emptyEnumeration();
            }
            try {
                return bridge.getResources(name);
            } finally {
                guardedNames.remove(name);
            }
        }

        /**
         * Drains the enumeration into the set; duplicate URLs are ignored.
         */
        private void addAll(Set<URL> urls, Enumeration<URL> resources) {
            while (resources.hasMoreElements()) {
                urls.add(resources.nextElement());
            }
        }
    }
}
