package JP.BrileTec.font.bootstrap;

public final class FontNeoForgeMixinPlugin extends AbstractFontMixinPlugin {
    public FontNeoForgeMixinPlugin() {
        super(FontUniversalRuntime.LoaderKind.NEOFORGE);
    }
}
