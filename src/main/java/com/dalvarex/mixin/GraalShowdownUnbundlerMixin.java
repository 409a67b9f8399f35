/*
 * After Cobblemon unpacks its bundled Showdown simulator, patches the unpacked files in the
 * "showdown" directory, resolved against the working directory.
 */
package com.dalvarex.mixin;

import com.dalvarex.showdown.patch.core.ShowdownJsPatcher;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.battles.runner.graal.GraalShowdownUnbundler;

import java.nio.file.Paths;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GraalShowdownUnbundler.class)
public class GraalShowdownUnbundlerMixin {

    @Inject(
            method = "attemptUnbundle",
            at = @At("RETURN")
    )
    private void boss$patchShowdownAfterUnbundle(CallbackInfo ci) {
        // Failures are logged and swallowed, so a patch error never makes the unbundle step itself
        // throw.
        try {
            ShowdownJsPatcher.patchAll(Paths.get("showdown"));
        } catch (Exception e) {
            Cobblemon.LOGGER.error(
                    "[BossPatch] Failed to patch showdown simulator files after unbundle.", e
            );
        }
    }
}
