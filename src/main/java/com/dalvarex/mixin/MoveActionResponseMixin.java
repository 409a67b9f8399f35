/*
 * Takes over move validation and the move command sent to Showdown when boss targeting applies.
 * Both handlers find the move by id, choose the gimmick or plain target type, ask
 * BossAsymmetricTargeting for candidates and keep only those truly on the field. Validation checks
 * that the requested position matches a candidate. The command builder turns the chosen target
 * into a signed relative location. If a switch is forced, an input is missing or the boss check
 * fails, the original methods run unchanged.
 */
package com.dalvarex.mixin;

import com.dalvarex.battle.BossAsymmetricTargeting;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.InBattleGimmickMove;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.battles.MoveActionResponse;
import com.cobblemon.mod.common.battles.MoveTarget;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.battles.Targetable;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MoveActionResponse.class)
public abstract class MoveActionResponseMixin {

    @Shadow
    public abstract String getMoveName();

    @Shadow
    public abstract @Nullable String getTargetPnx();

    @Shadow
    public abstract @Nullable String getGimmickID();

    @Inject(method = "isValid", at = @At("HEAD"), cancellable = true)
    private void boss$fixAsymmetricIsValid(ActiveBattlePokemon activeBattlePokemon,
                                          ShowdownMoveset showdownMoveSet,
                                          boolean forceSwitch,
                                          CallbackInfoReturnable<Boolean> cir) {
        // Returning without a value lets the original isValid run.
        if (forceSwitch || showdownMoveSet == null || activeBattlePokemon == null) {
            return;
        }

        if (!BossAsymmetricTargeting.shouldUseBossTargeting(activeBattlePokemon)) {
            return;
        }

        // The move is matched by id against the response's move name; if no move matches, the
        // response is invalid.
        InBattleMove move = showdownMoveSet.getMoves().stream()
                .filter(Objects::nonNull)
                .filter(it -> Objects.equals(it.getId(), this.getMoveName()))
                .findFirst()
                .orElse(null);

        if (move == null) {
            cir.setReturnValue(false);
            return;
        }

        InBattleGimmickMove gimmickMove = move.getGimmickMove();
        // A gimmick move counts only when present and not disabled, and it can make the response
        // usable even when the plain move cannot be used.
        boolean validGimmickMove = gimmickMove != null && !gimmickMove.getDisabled();

        if (!validGimmickMove && !move.canBeUsed()) {
            cir.setReturnValue(false);
            return;
        }

        // The gimmick's target type is used only when the response asks for a gimmick and that
        // gimmick is usable.
        MoveTarget targetType = this.getGimmickID() != null && validGimmickMove
                ? gimmickMove.getTarget()
                : move.getTarget();

        List<Targetable> rawTargets = BossAsymmetricTargeting.targetList(activeBattlePokemon, targetType);
        // A null target list from the helper is taken as needing no position check, so the
        // response is valid.
        if (rawTargets == null) {
            cir.setReturnValue(true);
            return;
        }

        List<ActiveBattlePokemon> availableTargets = rawTargets.stream()
                .filter(ActiveBattlePokemon.class::isInstance)
                .map(ActiveBattlePokemon.class::cast)
                .filter(this::isActuallyAliveActive)
                .collect(Collectors.toList());

        if (availableTargets.isEmpty()) {
            cir.setReturnValue(false);
            return;
        }

        // A requested position may be the real one or the compressed form, and it must belong to a
        // live candidate.
        String requestedPnx = this.getTargetPnx();
        if (requestedPnx != null && !requestedPnx.isBlank()) {
            boolean match = availableTargets.stream()
                    .anyMatch(target -> matchesActualOrCompressedPnx(activeBattlePokemon, target, requestedPnx));
            cir.setReturnValue(match);
            return;
        }

        // With no requested position, the response is valid only when exactly one candidate
        // remains.
        cir.setReturnValue(availableTargets.size() == 1);
    }

    @Inject(method = "toShowdownString", at = @At("HEAD"), cancellable = true)
    private void boss$fixAsymmetricToShowdownString(ActiveBattlePokemon activeBattlePokemon,
                                                    ShowdownMoveset showdownMoveSet,
                                                    CallbackInfoReturnable<String> cir) {
        if (activeBattlePokemon == null || showdownMoveSet == null) {
            return;
        }

        if (!BossAsymmetricTargeting.shouldUseBossTargeting(activeBattlePokemon)) {
            return;
        }

        InBattleMove move = showdownMoveSet.getMoves().stream()
                .filter(Objects::nonNull)
                .filter(it -> Objects.equals(it.getId(), this.getMoveName()))
                .findFirst()
                .orElse(null);

        // Slots are 1-based and counted after nulls are dropped: for moves [tackle, ember] and
        // name "ember", indexOf gives 1 and the slot is 2; an unknown name gives -1 + 1 = 0, which
        // falls back to slot 1.
        int moveIndex = showdownMoveSet.getMoves().stream()
                .filter(Objects::nonNull)
                .map(InBattleMove::getId)
                .collect(Collectors.toList())
                .indexOf(this.getMoveName()) + 1;

        if (moveIndex <= 0) {
            moveIndex = 1;
        }

        String gimmickSuffix = this.getGimmickID() != null ? " " + this.getGimmickID() : "";

        if (move == null) {
            cir.setReturnValue("move " + moveIndex + gimmickSuffix);
            return;
        }

        InBattleGimmickMove gimmickMove = move.getGimmickMove();
        boolean validGimmickMove = gimmickMove != null && !gimmickMove.getDisabled();

        MoveTarget targetType = this.getGimmickID() != null && validGimmickMove
                ? gimmickMove.getTarget()
                : move.getTarget();

        List<Targetable> rawTargets = BossAsymmetricTargeting.targetList(activeBattlePokemon, targetType);
        // Every fallback below sends only the move slot, with no target location.
        if (rawTargets == null) {
            cir.setReturnValue("move " + moveIndex + gimmickSuffix);
            return;
        }

        List<ActiveBattlePokemon> availableTargets = rawTargets.stream()
                .filter(ActiveBattlePokemon.class::isInstance)
                .map(ActiveBattlePokemon.class::cast)
                .filter(this::isActuallyAliveActive)
                .collect(Collectors.toList());

        if (availableTargets.isEmpty()) {
            cir.setReturnValue("move " + moveIndex + gimmickSuffix);
            return;
        }

        String requestedPnx = this.getTargetPnx();
        ActiveBattlePokemon chosenTarget = null;

        if (requestedPnx != null && !requestedPnx.isBlank()) {
            chosenTarget = availableTargets.stream()
                    .filter(target -> matchesActualOrCompressedPnx(activeBattlePokemon, target, requestedPnx))
                    .findFirst()
                    .orElse(null);
        }

        // A matching requested position wins; failing that, a lone candidate is used.
        if (chosenTarget == null && availableTargets.size() == 1) {
            chosenTarget = availableTargets.get(0);
        }

        if (chosenTarget == null) {
            cir.setReturnValue("move " + moveIndex + gimmickSuffix);
            return;
        }

        Integer loc = BossAsymmetricTargeting.showdownTargetLoc(activeBattlePokemon, chosenTarget);

        if (loc == null || loc == 0) {
            cir.setReturnValue("move " + moveIndex + gimmickSuffix);
            return;
        }

        // Positive locations get an explicit plus sign: loc 1 gives "move 2 +1", and loc -2 gives
        // "move 2 -2".
        String locText = loc > 0 ? "+" + loc : String.valueOf(loc);
        cir.setReturnValue("move " + moveIndex + " " + locText + gimmickSuffix);
    }

    /**
     * Accepts the target's own position string or the compressed form computed for this source and
     * target pair.
     */
    private boolean matchesActualOrCompressedPnx(ActiveBattlePokemon source,
                                                 ActiveBattlePokemon target,
                                                 String requestedPnx) {
        String actual = target.getPNX();
        if (actual != null && actual.equals(requestedPnx)) {
            return true;
        }

        String compressed = BossAsymmetricTargeting.compressedPnx(source, target);
        return compressed != null && compressed.equals(requestedPnx);
    }

    /**
     * Stricter than isAlive alone: the BattlePokemon must also exist, have health above zero, not
     * be gone and be sent out.
     */
    private boolean isActuallyAliveActive(ActiveBattlePokemon active) {
        if (active == null || !active.isAlive()) {
            return false;
        }

        BattlePokemon bp = active.getBattlePokemon();
        return bp != null && bp.getHealth() > 0 && !bp.getGone() && bp.isSentOut();
    }
}
