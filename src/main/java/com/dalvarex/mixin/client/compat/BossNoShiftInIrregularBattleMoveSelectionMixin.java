/*
 * Hides and disables the battle shift button whenever the active Pokémon of the current move
 * request uses boss targeting. A render redirect skips drawing Cobblemon's own shift button. A
 * click hook at the head of mousePrimaryClicked returns false when the pointer is over that button
 * or over the extra one kept by mega_showdown, which it can reach only by reflection. Both hooks
 * share shouldBlockShift, so drawing and clicking follow the same request check.
 */
package com.dalvarex.mixin.client.compat;

import com.dalvarex.battle.BossAsymmetricTargeting;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleMoveSelection;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleShiftButton;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = BattleMoveSelection.class, priority = 2100, remap = false)
public abstract class BossNoShiftInIrregularBattleMoveSelectionMixin {
    /**
     * require = 0 lets loading go on if no matching call is found in method_48579, in which case
     * the button is drawn as usual; when not blocked, the original arguments are forwarded
     * unchanged.
     */
    @Redirect(
            method = "method_48579",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/cobblemon/mod/common/client/gui/battle/subscreen/BattleShiftButton;render(Lnet/minecraft/class_332;IIF)V"
            ),
            remap = false,
            require = 0
    )
    private void boss$skipShiftRenderInIrregularBattle(BattleShiftButton shiftButton, class_332 context, int mouseX, int mouseY, float delta) {
        BattleMoveSelection self = (BattleMoveSelection)(Object)this;
        SingleActionRequest request = self.getRequest();
        if (shouldBlockShift(request)) {
            return;
        }
        shiftButton.render(context, mouseX, mouseY, delta);
    }

    /**
     * Setting the return value cancels the rest of mousePrimaryClicked, so a click on a hidden
     * button reaches no shift handler, while clicks elsewhere fall through to the normal handler.
     */
    @Inject(method = "mousePrimaryClicked", at = @At("HEAD"), cancellable = true, remap = false)
    private void boss$blockShiftClickInIrregularBattle(double mouseX, double mouseY, CallbackInfoReturnable<Boolean> cir) {
        BattleMoveSelection self = (BattleMoveSelection)(Object)this;
        SingleActionRequest request = self.getRequest();
        if (!shouldBlockShift(request)) {
            return;
        }
        if (isVanillaShiftHovered(self, mouseX, mouseY) || isMegaShiftHovered(self, mouseX, mouseY)) {
            cir.setReturnValue(false);
        }
    }

    private static boolean isVanillaShiftHovered(BattleMoveSelection self, double mouseX, double mouseY) {
        // Any failure counts as not hovered, so an error here never consumes a click.
        try {
            BattleShiftButton shiftButton = self.getShiftButton();
            return shiftButton != null && shiftButton.isHovered(mouseX, mouseY);
        } catch (Throwable ignored) {
            return false;
        }
    }

    // The shift button added by mega_showdown is only reachable through its mixin field.
    private static boolean isMegaShiftHovered(BattleMoveSelection self, double mouseX, double mouseY) {
        // getDeclaredField searches only the runtime class itself, so the field is found only
        // where mega_showdown's mixin has merged it into that class; otherwise the result is
        // false.
        try {
            Field field = self.getClass().getDeclaredField("mega_showdown$cachedShiftButton");
            field.setAccessible(true);
            Object megaShiftButton = field.get(self);
            if (megaShiftButton == null) {
                return false;
            }
            // A missing getEnabled or a non-Boolean result falls back to true, so only a button
            // that reports itself disabled is ignored.
            if (!invokeBooleanNoArgs(megaShiftButton, "getEnabled", true)) {
                return false;
            }
            Method isHovered = megaShiftButton.getClass().getMethod("isHovered", double.class, double.class);
            Object result = isHovered.invoke(megaShiftButton, mouseX, mouseY);
            return result instanceof Boolean b && b;
        } catch (NoSuchFieldException ignored) {
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Any lookup or invocation failure, or a result that is not a Boolean, yields the fallback.
     */
    private static boolean invokeBooleanNoArgs(Object target, String methodName, boolean fallback) {
        try {
            Method method = target.getClass().getMethod(methodName);
            Object result = method.invoke(target);
            return result instanceof Boolean b ? b : fallback;
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * A missing request or active Pokémon means not blocked, so ordinary battles keep the shift
     * button.
     */
    private static boolean shouldBlockShift(SingleActionRequest request) {
        return request != null
                && request.getActivePokemon() != null
                && BossAsymmetricTargeting.shouldUseBossTargeting(request.getActivePokemon());
    }
}
