/*
 * Gives Mod Menu a settings-screen factory without linking to the client screen class when this
 * file is compiled. getModConfigScreenFactory first makes sure the version-specific runtime is set
 * up. It then returns a dynamic proxy for ConfigScreenFactory. The proxy's create call loads the
 * runtime factory class by name and reflectively invokes its static one-argument create method
 * with the parent screen. Object methods are answered locally, and any other interface method is
 * rejected.
 */
package JP.BrileTec.simpleguiapi.bootstrap;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;

public final class SimpleGuiApiConfigMenu implements ModMenuApi {
    /**
     * Resolved by name through this class's loader, so the class only has to be loadable when
     * create is first called, not when this file loads.
     */
    private static final String RUNTIME_FACTORY = "JP.BrileTec.simpleguiapi.client.SimpleGuiApiConfigScreenFactory";

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // The setup is idempotent, so calling it again after pre-launch costs only a flag check,
        // and it guarantees the runtime jar is on the class path before the proxy is used.
        SimpleGuiApiRuntime.ensureConfigured();
        return (ConfigScreenFactory<?>) Proxy.newProxyInstance(
                ConfigScreenFactory.class.getClassLoader(),
                new Class<?>[] { ConfigScreenFactory.class },
                (proxy, method, args) -> {
                    // Matching on name and parameter count rather than an exact Method keeps the
                    // proxy free of the screen type in the signature; a null args array is passed
                    // on as a null parent.
                    if (method.getName().equals("create") && method.getParameterCount() == 1) {
                        return createRuntimeScreen(args == null ? null : args[0]);
                    }
                    if (method.getDeclaringClass() == Object.class) {
                        return handleObjectMethod(proxy, method, args);
                    }
                    throw new UnsupportedOperationException("Unsupported Mod Menu config method: " + method);
                }
        );
    }

    private static Object createRuntimeScreen(Object parent) {
        try {
            Class<?> factory = Class.forName(
                    RUNTIME_FACTORY,
                    true,
                    SimpleGuiApiConfigMenu.class.getClassLoader()
            );
            Method create = findCreateMethod(factory);
            // Allows the call to succeed even when the factory class or its create method is not
            // public.
            create.setAccessible(true);
            // The receiver is null because the method is static; whatever it returns goes back to
            // Mod Menu without a type check.
            return create.invoke(null, parent);
        } catch (InvocationTargetException exception) {
            // Unchecked failures thrown inside create are rethrown with their own type instead of
            // the reflective wrapper; only checked causes get wrapped in IllegalStateException.
            Throwable cause = exception.getCause();
            if (cause instanceof RuntimeException runtimeException) {
                throw runtimeException;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException("Failed to create the Simple GUI API settings screen.", cause);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to load the Simple GUI API settings screen.", exception);
        }
    }

    private static Method findCreateMethod(Class<?> factory) throws NoSuchMethodException {
        // Only methods declared on the factory class itself are searched, not inherited ones, and
        // the parameter's type is not checked.
        for (Method method : factory.getDeclaredMethods()) {
            if (method.getName().equals("create") && Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == 1) {
                return method;
            }
        }
        throw new NoSuchMethodException(RUNTIME_FACTORY + ".create(Screen)");
    }

    private static Object handleObjectMethod(Object proxy, Method method, Object[] args) {
        return switch (method.getName()) {
            case "toString" -> "Simple GUI API Mod Menu config factory";
            // Identity-based hashCode and equals make the proxy equal only to itself, which keeps
            // the two consistent.
            case "hashCode" -> System.identityHashCode(proxy);
            case "equals" -> proxy == (args == null ? null : args[0]);
            default -> throw new UnsupportedOperationException("Unsupported proxy method: " + method);
        };
    }
}
