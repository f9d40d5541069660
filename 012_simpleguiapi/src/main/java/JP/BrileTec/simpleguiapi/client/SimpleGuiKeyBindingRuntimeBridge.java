/*
 * Calls static methods of the key-binding registry class by name through reflection, so callers
 * need no compile-time link to the copy of that class held by another class loader.
 * installRuntimeClassLoader sets the loader shared by later calls. Each public method then goes
 * through invoke, which loads the class, picks a matching static one-argument method with
 * findMethod and calls it. Unchecked exceptions from the target are rethrown unchanged, and every
 * other failure becomes an IllegalStateException.
 */
package JP.BrileTec.simpleguiapi.client;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Objects;

/**
 * Forwards key-binding calls to the Simple GUI API key-binding registry loaded
 * by the installed runtime class loader, or by this class's loader if none is
 * installed.
 */
public final class SimpleGuiKeyBindingRuntimeBridge {
    private static final String REGISTRY_CLASS =
            "JP.BrileTec.simpleguiapi.api.SimpleGuiKeyBindingRegistry";
    /**
     * volatile so that a loader installed on one thread is seen by calls on other threads; null
     * until installRuntimeClassLoader runs.
     */
    private static volatile ClassLoader runtimeClassLoader;

    private SimpleGuiKeyBindingRuntimeBridge() {
    }

    /**
     * Installs the class loader used to look up the key-binding registry.
     */
    public static void installRuntimeClassLoader(ClassLoader classLoader) {
        runtimeClassLoader = Objects.requireNonNull(classLoader, "classLoader");
    }

    /** Registers one mapping with the Simple GUI API loader. */
    public static void register(Object keyMapping) {
        invoke("register", keyMapping);
    }

    /** Invokes {@code SimpleGuiKeyBindingRegistry#appendTo(KeyMapping[])}. */
    public static Object appendTo(Object baseKeyMappings) {
        // The registry's result comes back untyped and callers cast it.
        return invoke("appendTo", baseKeyMappings);
    }

    /** Restores registered bindings with the Simple GUI API loader. */
    public static void restoreSavedBindings(Object minecraft) {
        invoke("restoreSavedBindings", minecraft);
    }

    private static Object invoke(String methodName, Object argument) {
        try {
            // Read once into a local so that a concurrent install cannot change the loader partway
            // through the lookup.
            ClassLoader loader = runtimeClassLoader;
            if (loader == null) {
                loader = SimpleGuiKeyBindingRuntimeBridge.class.getClassLoader();
            }
            // The class is looked up again on every call and initialised when first loaded;
            // nothing is cached.
            Method target = findMethod(
                    Class.forName(REGISTRY_CLASS, true, loader),
                    methodName,
                    argument
            );
            if (target == null) {
                throw new NoSuchMethodException(REGISTRY_CLASS + "." + methodName);
            }
            // The target is static, so the receiver is null.
            return target.invoke(null, argument);
        } catch (InvocationTargetException exception) {
            Throwable cause = exception.getCause();
            // Unwraps the target's own exception so callers see the same RuntimeException or Error
            // a direct call would throw; checked causes are wrapped.
            if (cause instanceof RuntimeException runtimeException) {
                throw runtimeException;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException(
                    "Simple GUI API key-binding callback failed: " + methodName,
                    cause
            );
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(
                    "Simple GUI API key-binding bridge failed: " + methodName,
                    exception
            );
        }
    }

    private static Method findMethod(Class<?> registryClass, String methodName, Object argument) {
        for (Method method : registryClass.getMethods()) {
            // getMethods yields only public methods, inherited ones included; non-static methods
            // and those with the wrong parameter count are skipped.
            if (!Modifier.isStatic(method.getModifiers())
                    || !methodName.equals(method.getName())
                    || method.getParameterCount() != 1) {
                continue;
            }
            // A null argument matches the first candidate with the right name, whatever its
            // parameter type. Otherwise the parameter type must accept the argument, for example a
            // KeyMapping[] for appendTo.
            if (argument == null
                    || method.getParameterTypes()[0].isInstance(argument)) {
                return method;
            }
        }
        return null;
    }
}
