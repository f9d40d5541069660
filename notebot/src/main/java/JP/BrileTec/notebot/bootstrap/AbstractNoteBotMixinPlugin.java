package JP.BrileTec.notebot.bootstrap;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

abstract class AbstractNoteBotMixinPlugin implements IMixinConfigPlugin {
    private final NoteBotUniversalRuntime.LoaderKind loaderKind;
    private String mixinPackage;

    AbstractNoteBotMixinPlugin(NoteBotUniversalRuntime.LoaderKind loaderKind) {
        this.loaderKind = loaderKind;
    }

    @Override
    public void onLoad(String mixinPackage) {
        this.mixinPackage = mixinPackage;
        NoteBotUniversalRuntime.prepareForMixins(loaderKind);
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
        return NoteBotUniversalRuntime.selectedMixins(loaderKind, mixinPackage);
    }

    @Override
    public void preApply(String targetClassName, ClassNode node, String mixinClassName, IMixinInfo info) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode node, String mixinClassName, IMixinInfo info) {
    }
}
