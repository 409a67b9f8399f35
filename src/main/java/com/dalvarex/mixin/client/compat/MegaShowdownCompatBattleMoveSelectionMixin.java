/*
 * Takes over move-tile clicks in the battle move selection screen so that boss-targeted moves go
 * through BossBattleTargetSelection. The head hook finds the hovered tile and, for an active
 * Pokémon that uses boss targeting, picks the first matching outcome: a forced single-target
 * response sent straight to the battle GUI, a switch to the boss target selection subscreen, or
 * the tile's own response. Each outcome calls method_25354 and returns true, so the original
 * handler does not run. Clicks that hit no tile, or that come outside boss targeting, are left to
 * the original handler.
 */
package com.dalvarex.mixin.client.compat;

import com.dalvarex.battle.BossAsymmetricTargeting;
import com.dalvarex.client.gui.battle.BossBattleTargetSelection;
import com.dalvarex.mixin.client.BattleActionSelectionAccessor;
import com.cobblemon.mod.common.battles.InBattleGimmickMove;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.battles.MoveActionResponse;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleMoveSelection;

import java.util.List;

import net.minecraft.class_1144;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = BattleMoveSelection.class, priority = 2000, remap = false)
public abstract class MegaShowdownCompatBattleMoveSelectionMixin {
    /**
     * Shadowed so the hook scans the same tiles the screen holds.
     */
    @Shadow(remap = false)
    @Final
    private List<BattleMoveSelection.MoveTile> moveTiles;

    @Shadow(remap = false)
    public abstract void method_25354(class_1144 soundManager);

    @Inject(method = "mousePrimaryClicked", at = @At("HEAD"), cancellable = true, remap = false)
    private void boss$compatUseBossTargetSelection(double mouseX, double mouseY, CallbackInfoReturnable<Boolean> cir) {
        BattleMoveSelection self = (BattleMoveSelection) (Object) this;
        BattleActionSelectionAccessor accessor = (BattleActionSelectionAccessor) self;
        SingleActionRequest request = accessor.boss$getRequest();
        BattleGUI battleGUI = accessor.boss$getBattleGUI();

        // The loop stops at the first hovered tile in list order.
        BattleMoveSelection.MoveTile hoveredMove = null;
        for (BattleMoveSelection.MoveTile tile : this.moveTiles) {
            if (tile.isHovered(mouseX, mouseY)) {
                hoveredMove = tile;
                break;
            }
        }
        if (hoveredMove == null) {
            return;
        }

        // This check runs before the boss check, so a click on a non-selectable tile is consumed
        // in every battle.
        if (!hoveredMove.getSelectable()) {
            cir.setReturnValue(true);
            return;
        }

        if (request == null || request.getActivePokemon() == null) {
            return;
        }
        if (!BossAsymmetricTargeting.shouldUseBossTargeting(request.getActivePokemon())) {
            return;
        }

        // A tile without a move is left to the original handler.
        InBattleMove inBattleMove = hoveredMove.getMove();
        if (inBattleMove == null) {
            return;
        }

        MoveActionResponse baseResponse = hoveredMove.getResponse();
        InBattleGimmickMove gimmickMove = inBattleMove.getGimmickMove();

        MoveActionResponse forced = BossBattleTargetSelection.tryBuildForcedSingleTargetResponse(
                request,
                inBattleMove,
                baseResponse.getGimmickID(),
                gimmickMove
        );
        // A forced response skips target selection; the pending gimmick is marked before
        // selectAction sends the action.
        if (forced != null) {
            BossBattleTargetSelection.markPendingGimmickIfNeeded(forced.getGimmickID());
            this.method_25354(class_310.method_1551().method_1483());
            battleGUI.selectAction(request, forced);
            cir.setReturnValue(true);
            return;
        }

        if (BossBattleTargetSelection.shouldOpenTargetSelection(
                request,
                inBattleMove,
                baseResponse.getGimmickID(),
                gimmickMove
        )) {
            // The subscreen gets the same request, move and gimmick data and makes the final
            // choice; no action is selected here.
            battleGUI.changeActionSelection(
                    new BossBattleTargetSelection(
                            battleGUI,
                            request,
                            inBattleMove,
                            baseResponse.getGimmickID(),
                            gimmickMove
                    )
            );
            this.method_25354(class_310.method_1551().method_1483());
            cir.setReturnValue(true);
            return;
        }

        // When neither case applies, the tile's own response is sent unchanged through the same
        // steps as the forced case.
        BossBattleTargetSelection.markPendingGimmickIfNeeded(baseResponse.getGimmickID());
        this.method_25354(class_310.method_1551().method_1483());
        battleGUI.selectAction(request, baseResponse);
        cir.setReturnValue(true);
    }
}
