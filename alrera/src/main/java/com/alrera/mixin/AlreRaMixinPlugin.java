/*
 * Mixin asks shouldApplyMixin about each mixin in the config, and the answer comes from
 * PerformanceCompatibilityPolicy given the installed mods. Every other hook is empty. The null
 * from getRefMapperConfig leaves the config's own refmap setting in charge, and the null from
 * getMixins adds no mixins beyond those the config lists.
 */
package com.alrera.mixin;

import com.alrera.ModCompatibility;
import com.alrera.PerformanceCompatibilityPolicy;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/** Leaves out the mixins whose work another installed mod already does. */
public final class AlreRaMixinPlugin implements IMixinConfigPlugin {
    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Only the mixin's class name and the detected mods decide; the target class name is
        // ignored. ModCompatibility.detect() is called again for every mixin queried.
        return PerformanceCompatibilityPolicy.shouldApplyMixin(mixinClassName, ModCompatibility.detect());
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}
