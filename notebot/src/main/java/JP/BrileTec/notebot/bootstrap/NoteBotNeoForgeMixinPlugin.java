/*
 * Mixin plugin that binds the shared plugin base to the NeoForge loader kind.
 */
package JP.BrileTec.notebot.bootstrap;

public final class NoteBotNeoForgeMixinPlugin extends AbstractNoteBotMixinPlugin {
    public NoteBotNeoForgeMixinPlugin() {
        super(NoteBotUniversalRuntime.LoaderKind.NEOFORGE);
    }
}
