/*
 * Re-applies the Showdown script patches each time mega_showdown's LoadShowdown.load returns
 * normally, so the files under ./showdown are patched again after that load. @Pseudo lets the
 * mixin be skipped when that class is absent.
 */
package com.dalvarex.mixin.compat;

import com.dalvarex.showdown.patch.core.ShowdownJsPatcher;
import com.cobblemon.mod.common.Cobblemon;

import java.nio.file.Path;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com/github/yajatkaul/mega_showdown/utils/LoadShowdown", remap = false)
public class LoadShowdownMixin {
    @Inject(method = "load", at = @At("RETURN"), remap = false)
    private void boss$patchAfterMegaShowdownLoad(CallbackInfo ci) {
        try {
            // The path is relative to the working directory; any exception is logged and kept from
            // leaving load.
            ShowdownJsPatcher.patchAll(Path.of("./showdown"));
            Cobblemon.LOGGER.info("[BossPatch] Re-patched showdown files after mega_showdown LoadShowdown.load()");
        } catch (Exception e) {
            Cobblemon.LOGGER.error("[BossPatch] Failed to re-patch showdown after mega_showdown load.", e);
        }
    }
}
