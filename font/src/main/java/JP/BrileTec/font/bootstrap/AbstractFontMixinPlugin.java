package JP.BrileTec.font.bootstrap;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

abstract class AbstractFontMixinPlugin implements IMixinConfigPlugin {
    private final FontUniversalRuntime.LoaderKind loaderKind;
    private String mixinPackage;

    AbstractFontMixinPlugin(FontUniversalRuntime.LoaderKind loaderKind) {
        this.loaderKind = loaderKind;
    }

    @Override
    public void onLoad(String mixinPackage) {
        this.mixinPackage = mixinPackage;
        FontUniversalRuntime.prepareForMixins(loaderKind);
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        return true;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        return FontUniversalRuntime.selectedMixins(loaderKind, mixinPackage);
    }

    @Override
    public void preApply(String targetClassName, ClassNode node, String mixinClassName, IMixinInfo info) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode node, String mixinClassName, IMixinInfo info) {
    }
}
