/*
 * Shared Mixin config plugin that each loader subclass fixes to one loader kind. When Mixin calls
 * onLoad it records the mixin package and prepares the runtime. getMixins then leaves the choice
 * of mixin classes to the runtime, using that kind and package. Since Mixin calls onLoad before
 * getMixins, the package is already set when the list is built.
 */
package JP.BrileTec.simpleguiapi.bootstrap;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

abstract class AbstractSimpleGuiApiMixinPlugin implements IMixinConfigPlugin {
    private final SimpleGuiApiUniversalRuntime.LoaderKind loaderKind;
    /**
     * Set only in onLoad and used only by getMixins.
     */
    private String mixinPackage;

    AbstractSimpleGuiApiMixinPlugin(SimpleGuiApiUniversalRuntime.LoaderKind loaderKind) {
        this.loaderKind = loaderKind;
    }

    @Override
    public void onLoad(String mixinPackage) {
        this.mixinPackage = mixinPackage;
        SimpleGuiApiUniversalRuntime.prepareForMixins(loaderKind);
    }

    @Override
    public String getRefMapperConfig() {
        // Returning null gives no refmap override, so Mixin uses the refmap named in the config,
        // if there is one.
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Allows every mixin the runtime has listed, so the choice is made once in getMixins and
        // not per target.
        return true;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        return SimpleGuiApiUniversalRuntime.selectedMixins(loaderKind, mixinPackage);
    }

    @Override
    public void preApply(String targetClassName, ClassNode node, String mixinClassName, IMixinInfo info) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode node, String mixinClassName, IMixinInfo info) {
    }
}
