/*
 * Ties the shared plugin to NEOFORGE, so the runtime prepares and picks mixins for that loader.
 */
package JP.BrileTec.simpleguiapi.bootstrap;

public final class SimpleGuiApiNeoForgeMixinPlugin extends AbstractSimpleGuiApiMixinPlugin {
    public SimpleGuiApiNeoForgeMixinPlugin() {
        super(SimpleGuiApiUniversalRuntime.LoaderKind.NEOFORGE);
    }
}
