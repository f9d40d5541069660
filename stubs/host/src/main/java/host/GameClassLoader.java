// Stand-in for NeoForge's game/mod class loader: child-first over Minecraft and the mod jars, each class it
// defines passed through the Mixin transformer. Classes and resources its jars lack come from the fallback
// class loader that a universal mod's runtime installs, then from the parent (JDK, NeoForge, Mixin, launcher).
package host;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class GameClassLoader extends URLClassLoader {
    private static final List<String> PARENT_FIRST = List.of("java.", "javax.", "jdk.", "sun.", "com.sun.",
            "org.spongepowered.", "org.objectweb.asm.", "net.neoforged.", "host.");

    public ClassLoader fallbackClassLoader;
    IMixinTransformer transformer;

    GameClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }

    public void setFallbackClassLoader(ClassLoader fallbackClassLoader) {
        this.fallbackClassLoader = fallbackClassLoader;
    }

    @Override
    public void addURL(URL url) {
        super.addURL(url);
    }

    boolean isLoaded(String name) {
        return findLoadedClass(name) != null;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            boolean parentFirst = PARENT_FIRST.stream().anyMatch(name::startsWith) && !name.startsWith("host.game.");
            if (loaded == null && !parentFirst) {
                URL resource = findResource(name.replace('.', '/') + ".class");
                if (resource != null) {
                    byte[] bytes;
                    try (InputStream input = resource.openStream()) {
                        bytes = input.readAllBytes();
                    } catch (IOException exception) {
                        throw new ClassNotFoundException(name, exception);
                    }
                    if (transformer != null) {
                        bytes = transformer.transformClassBytes(name, name, bytes);
                    }
                    loaded = defineClass(name, bytes, 0, bytes.length);
                } else if (fallbackClassLoader != null) {
                    try {
                        loaded = fallbackClassLoader.loadClass(name);
                    } catch (ClassNotFoundException ignored) {
                        // not there either: ask the parent
                    }
                }
            }
            if (loaded == null) {
                loaded = getParent().loadClass(name);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }

    @Override
    public URL getResource(String name) {
        URL resource = findResource(name);
        if (resource == null && fallbackClassLoader != null) {
            resource = fallbackClassLoader.getResource(name);
        }
        return resource != null ? resource : getParent().getResource(name);
    }

    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        Set<URL> resources = new LinkedHashSet<>(Collections.list(findResources(name)));
        if (fallbackClassLoader != null) {
            resources.addAll(Collections.list(fallbackClassLoader.getResources(name)));
        }
        resources.addAll(Collections.list(getParent().getResources(name)));
        return Collections.enumeration(resources);
    }
}
