/*
 * Forwards key-mapping calls to public static one-argument methods of SimpleGuiKeyBindingRegistry,
 * which are looked up by name through reflection on every call. The registry is loaded from the
 * class loader given to installRuntimeClassLoader, or from this class's own loader until one is
 * installed. Lookup and access failures become IllegalStateException. Runtime exceptions and
 * errors thrown by the registry pass through unchanged, and checked ones are wrapped.
 */
package JP.BrileTec.simpleguiapi.client;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class SimpleGuiKeyBindingRuntimeBridge {
    private static final String REGISTRY_CLASS =
            "JP.BrileTec.simpleguiapi.api.SimpleGuiKeyBindingRegistry";
    /**
     * Volatile so a loader installed on one thread is seen by callers on other threads.
     */
    private static volatile ClassLoader runtimeClassLoader;

    private SimpleGuiKeyBindingRuntimeBridge() {}

    public static void installRuntimeClassLoader(ClassLoader classLoader) {
        runtimeClassLoader = Objects.requireNonNull(classLoader, "classLoader");
    }

    public static void register(Object keyMapping) {
        invoke("register", keyMapping);
    }

    public static Object appendTo(Object keyMappings) {
        // Returns whatever the registry method returns; callers cast it to the type they expect.
        return invoke("appendTo", keyMappings);
    }

    public static void restoreSavedBindings(Object client) {
        invoke("restoreSavedBindings", client);
    }

    private static Object invoke(String methodName, Object argument) {
        try {
            ClassLoader classLoader = runtimeClassLoader;
            if (classLoader == null) {
                classLoader = SimpleGuiKeyBindingRuntimeBridge.class.getClassLoader();
            }
            // Initialization is requested, so the first call runs the registry's static
            // initialisers; the class is resolved again on each call.
            Class<?> registry = Class.forName(REGISTRY_CLASS, true, classLoader);
            Method method = findMethod(registry, methodName, argument);
            if (method == null) {
                throw new NoSuchMethodException(REGISTRY_CLASS + '.' + methodName);
            }
            // A null receiver is used because only static methods are matched.
            return method.invoke(null, argument);
        } catch (InvocationTargetException exception) {
            Throwable cause = exception.getCause();
            if (cause instanceof RuntimeException runtimeException) {
                throw runtimeException;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException(
                    "Simple GUI API key-binding callback failed: " + methodName,
                    cause);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(
                    "Simple GUI API key-binding bridge failed: " + methodName,
                    exception);
        }
    }

    private static Method findMethod(Class<?> registry, String methodName, Object argument) {
        // getMethods lists only public methods, and the first match in its order wins; a null
        // argument matches any static one-parameter method with that name.
        for (Method method : registry.getMethods()) {
            if (Modifier.isStatic(method.getModifiers())
                    && methodName.equals(method.getName())
                    && method.getParameterCount() == 1
                    && (argument == null
                    || method.getParameterTypes()[0].isInstance(argument))) {
                return method;
            }
        }
        return null;
    }
}
