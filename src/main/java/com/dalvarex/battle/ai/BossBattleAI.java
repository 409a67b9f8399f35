/*
 * Picks the boss's action each turn in a Cobblemon battle. It trims the moveset, builds (move,
 * target) candidates restricted to living legal targets, scores each with the inherited evaluator
 * raised to a per-move-type floor, and hands the ranked list to a ResponseBuilder. When exactly
 * one move is usable, or when the builder yields no move action, the best-scoring candidate is
 * picked directly instead. Named move responses are appended to a per-battle history capped at ten
 * entries, which the scorer reads back on later turns. Buff and debuff moves are also recorded
 * with their turn.
 */
package com.dalvarex.battle.ai;

import com.dalvarex.battle.ai.util.BattleEffects;
import com.dalvarex.battle.ai.util.BossAICommonConstants;
import com.dalvarex.battle.ai.util.BossAICommonUtils;
import com.dalvarex.battle.ai.util.BossAIEvaluationBase;
import com.dalvarex.battle.ai.util.MoveType;
import com.dalvarex.battle.ai.util.PokemonMath;
import com.dalvarex.battle.ai.util.ResponseBuilder;
import com.dalvarex.battle.ai.util.ResponseBuilder.Choice;
import com.dalvarex.battle.ai.util.ResponseBuilder.Pair;
import com.dalvarex.battle.ai.util.TypeChart;
import com.dalvarex.data.PokemonBossDefinition;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.ai.BattleAI;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.battles.MoveActionResponse;
import com.cobblemon.mod.common.battles.MoveTarget;
import com.cobblemon.mod.common.battles.PassActionResponse;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.battles.Targetable;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.net.messages.client.battle.BattleHealthChangePacket;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * One instance can serve several battles, because its only mutable state, the move history, is
 * keyed by battle id.
 */
public class BossBattleAI extends BossAIEvaluationBase implements BattleAI {
    /**
     * Tuning values handed out through the overridden getters at the bottom; of these, the class
     * reads only maxSelectMargin directly.
     */
    private final double moveBias = 0.95;
    private final double statusMoveBias = 0.72;
    /**
     * Upper bound of the random margin drawn for each decision, so the margin given to the builder
     * lies in [0, 0.08).
     */
    private final double maxSelectMargin = 0.08;
    private final double healThreshold = 0.34;
    private final double oneShotThreshold = 0.88;
    private final double skillDiversityWeight = 0.10;
    private final double superEffectiveBonus = 0.35;
    /**
     * Battle id to the ids of the moves chosen in that battle, oldest first, at most ten; passed
     * to evalMoveSmart so scoring can see recent choices.
     */
    private final Map<UUID, Deque<String>> moveHistory = new HashMap<>();
    private final BattlePokemon bossBattlePokemon;
    private final PokemonBossDefinition.RandomBossConfig selectedConfig;

    public BossBattleAI(final BattlePokemon bossBattlePokemon, final PokemonBossDefinition.RandomBossConfig selectedConfig) {
        this.bossBattlePokemon = bossBattlePokemon;
        this.selectedConfig = selectedConfig;
    }

    /**
     * Decision order matters: guards, the rest filter, the single-move shortcut, ranked selection,
     * the emergency fallback, then tracking. Each early return except the shortcut skips tracking.
     */
    @SuppressWarnings("null")
    @Override
    public ShowdownActionResponse choose(ActiveBattlePokemon pkmn, PokemonBattle battle, BattleSide aiSide, ShowdownMoveset moveset, boolean forceSwitch) {
        try {
            // An empty or fainted slot cannot act, so it passes before anything else is touched.
            if (pkmn == null || pkmn.getBattlePokemon() == null || !pkmn.isAlive()) {
                return PassActionResponse.INSTANCE;
            }

            final BattlePokemon currentBattlePkmn = pkmn.getBattlePokemon();

            // Without a battle, a fresh random id is used, so that call's history goes into a
            // deque no later call can find.
            final UUID battleId = battle != null ? battle.getBattleId() : UUID.randomUUID();
            // Creates the deque up front so evalMoveSmart has this battle's history even before
            // the first move is tracked.
            this.moveHistory.putIfAbsent(battleId, new ArrayDeque<>());

            final int currentTurn = battle != null ? battle.getTurn() : 1;

            // Passes when no opponent is both legal and alive, since no attack could land.
            if (!this.hasActuallyAliveOpponents(currentBattlePkmn)) {
                return PassActionResponse.INSTANCE;
            }

            // The divisor is at least 1, so a zero max HP gives 0 instead of a division error;
            // 150/150 gives 1.0.
            final double hpRatio = (double) currentBattlePkmn.getHealth() / Math.max(1.0, currentBattlePkmn.getMaxHealth());
            final boolean hasStatus = BattleEffects.Pokemon.Status.any(currentBattlePkmn);

            // This reassigns the shared moveset list, so every later step (usable moves,
            // candidates, tracking) sees the filtered moves. Null entries are dropped here too.
            // With the 0.999 cut, 299/300 HP (0.9967) still keeps rest.
            if (moveset != null && moveset.moves != null) {
                // Filtra rest se sono a piena vita e senza status
                moveset.moves = moveset.moves.stream()
                    .filter(Objects::nonNull)
                    .filter(m -> {
                        if ("rest".equals(m.id) && hpRatio >= 0.999 && !hasStatus) {
                            return false;
                        }
                        
                        return true;
                    })
                    .collect(Collectors.toList());
            }

            // Taken after the rest filter, so an excluded rest never counts toward the
            // single-usable-move case.
            final List<InBattleMove> usableMoves = this.getUsableMoves(moveset);

            // The shortcut is skipped on a forced switch, leaving that decision to the builder.
            if (!forceSwitch) {
                ShowdownActionResponse singleForced = this.tryForceSingleUsableMove(
                    pkmn,
                    currentBattlePkmn,
                    battleId,
                    currentTurn,
                    moveset,
                    usableMoves
                );

                // The shortcut result is tracked like any other move before returning.
                if (singleForced != null) {
                    this.trackChosenMove(singleForced, moveset, battleId, currentTurn);
                    return singleForced;
                }
            }

            // The margin is redrawn on every call from the shared RNG.
            final ResponseBuilder builder = ResponseBuilder.create(pkmn, moveset, forceSwitch)
                .margin(BossAICommonConstants.RNG.nextDouble(this.maxSelectMargin))
                .random(BossAICommonConstants.RNG);

            // The supplier argument is ignored; candidates are rebuilt from the moveset on each
            // call.
            builder.suggestMoves(ignored -> {
                final List<Pair<InBattleMove, Targetable>> candidateList = this.buildSafeCandidates(pkmn, currentBattlePkmn, moveset);

                if (candidateList.isEmpty()) {
                    return Stream.empty();
                }

                // Preferred candidates exclude damaging or unknown-type moves aimed at a target
                // with zero type effectiveness.
                final List<Pair<InBattleMove, Targetable>> preferredCandidates = candidateList.stream()
                    .filter(pair -> this.isPreferredLegalCandidate(currentBattlePkmn, pair))
                    .collect(Collectors.toList());

                // If every candidate was rejected as not preferred, immune-target pairs are
                // allowed back in, keeping only the liveness and legality check. This avoids
                // returning no move at all.
                final List<Pair<InBattleMove, Targetable>> finalCandidates = !preferredCandidates.isEmpty()
                    ? preferredCandidates
                    : candidateList.stream().filter(pair -> {
                        final Targetable target = pair.getSecond();

                        return target == null
                            || !(target instanceof ActiveBattlePokemon)
                            || this.isLegalAliveTarget((ActiveBattlePokemon) target);
                    }).collect(Collectors.toList());

                if (finalCandidates.isEmpty()) {
                    return Stream.empty();
                }

                // Each candidate becomes a weighted choice whose weight is its selection score,
                // listed highest score first. The label records move id, target name and score.
                final List<Choice<ShowdownActionResponse>> rankedChoices = finalCandidates.stream()
                    .map(pair -> {
                        // Targets that are not active Pokémon, or no target at all, are scored
                        // against a null target.
                        final BattlePokemon targetPkmn = pair.getSecond() instanceof ActiveBattlePokemon 
                            ? ((ActiveBattlePokemon) pair.getSecond()).getBattlePokemon() 
                            : null;
                        final InBattleMove move = pair.getFirst();

                        final double score = this.scoreCandidateForSelection(currentBattlePkmn, targetPkmn, move, battleId, currentTurn);
                        final ShowdownActionResponse actionResponse = this.buildMoveActionResponse(
                            pkmn,
                            move,
                            pair.getSecond()
                        );

                        return new Choice<ShowdownActionResponse>(
                            String.format(
                                "BOSS MOVE %s -> %s (Score: %.3f)",
                                move.id,
                                targetPkmn != null ? targetPkmn.getName().getString() : "<no_target>",
                                score
                            ),
                            actionResponse,
                            score
                        );
                    })
                    .sorted(Comparator.comparingDouble((Choice<ShowdownActionResponse> c) -> c.getWeight()).reversed())
                    .collect(Collectors.toList());

                return rankedChoices.stream();
            });

            // The builder decides the final response from the ranked choices, the margin and the
            // RNG.
            ShowdownActionResponse response = builder.response();

            // Outside a forced switch, any response that is not a move is replaced by a direct
            // pick, so the boss does not pass while it has a move available.
            if (!forceSwitch && !(response instanceof MoveActionResponse)) {
                response = this.buildEmergencyBestEffortResponse(
                    pkmn,
                    currentBattlePkmn,
                    battleId,
                    currentTurn,
                    moveset,
                    usableMoves
                );
            }

            // Guards against a null from the emergency path; trackChosenMove ignores a pass.
            if (response == null) {
                response = PassActionResponse.INSTANCE;
            }

            this.trackChosenMove(response, moveset, battleId, currentTurn);

            return response;
        } catch (Exception e) {
            return PassActionResponse.INSTANCE;
        }
    }

    // Restituisce le mosse usabili
    private List<InBattleMove> getUsableMoves(final ShowdownMoveset moveset) {
        // A null or empty moveset yields an empty list rather than null, so callers can check size
        // safely.
        if (moveset == null || moveset.moves == null || moveset.moves.isEmpty()) {
            return Collections.emptyList();
        }

        return moveset.moves.stream()
            .filter(Objects::nonNull)
            .filter(InBattleMove::canBeUsed)
            .collect(Collectors.toList());
    }

    // Forza la scelta di una singola mossa
    @SuppressWarnings("null")
    private ShowdownActionResponse tryForceSingleUsableMove(
        final ActiveBattlePokemon user,
        final BattlePokemon self,
        final UUID battleId,
        final int currentTurn,
        final ShowdownMoveset moveset,
        final List<InBattleMove> usableMoves
    ) {
        // Applies only when exactly one move is usable; in any other case it returns null so the
        // caller falls through to ranking.
        if (user == null || self == null || usableMoves == null || usableMoves.size() != 1) {
            return null;
        }

        final InBattleMove onlyMove = usableMoves.get(0);
        // Candidates are built from the whole moveset and then narrowed to the one usable move by
        // id. This reuses the same target-legality checks used for ranking.
        final List<Pair<InBattleMove, Targetable>> allCandidates = this.buildSafeCandidates(user, self, moveset);
        final List<Pair<InBattleMove, Targetable>> sameMoveCandidates = allCandidates.stream()
            .filter(pair -> pair.getFirst() != null && onlyMove.id.equals(pair.getFirst().id))
            .collect(Collectors.toList());

        if (!sameMoveCandidates.isEmpty()) {
            // Among that move's targets, the one with the highest selection score wins.
            final Pair<InBattleMove, Targetable> best = this.chooseBestCandidateDirectly(
                self,
                sameMoveCandidates,
                battleId,
                currentTurn
            );

            if (best != null) {
                return this.buildMoveActionResponse(user, best.getFirst(), best.getSecond());
            }
        }

        // With no legal candidate pair for the move, it is still issued with a fallback target,
        // which may be null.
        final Targetable fallbackTarget = this.determineFallbackTarget(user, self, onlyMove);
        return this.buildMoveActionResponse(user, onlyMove, fallbackTarget);
    }

    // In caso di "Emergy" usa la migliore risposta disponibile
    private ShowdownActionResponse buildEmergencyBestEffortResponse(
        final ActiveBattlePokemon user,
        final BattlePokemon self,
        final UUID battleId,
        final int currentTurn,
        final ShowdownMoveset moveset,
        final List<InBattleMove> usableMoves
    ) {
        // Without a user or Pokémon there is nothing to act with, so this returns a pass instead
        // of null.
        if (user == null || self == null) {
            return PassActionResponse.INSTANCE;
        }

        // Tries the single-move shortcut first, so a lone usable move is always issued.
        if (usableMoves != null && usableMoves.size() == 1) {
            final ShowdownActionResponse forced = this.tryForceSingleUsableMove(
                user,
                self,
                battleId,
                currentTurn,
                moveset,
                usableMoves
            );

            if (forced != null) {
                return forced;
            }
        }

        // Next, the best candidate overall, scored directly with no builder margin or randomness.
        final List<Pair<InBattleMove, Targetable>> candidates = this.buildSafeCandidates(user, self, moveset);

        if (!candidates.isEmpty()) {
            final Pair<InBattleMove, Targetable> best = this.chooseBestCandidateDirectly(
                self,
                candidates,
                battleId,
                currentTurn
            );

            if (best != null) {
                return this.buildMoveActionResponse(user, best.getFirst(), best.getSecond());
            }
        }

        // As a last resort, each usable move is scored against a guessed target and given a
        // fallback target.
        if (usableMoves != null && !usableMoves.isEmpty()) {
            final InBattleMove bestSoloMove = usableMoves.stream()
                .max(Comparator.comparingDouble(move ->
                    this.scoreMoveWithoutResolvedTarget(self, move, battleId, currentTurn)
                ))
                .orElse(usableMoves.get(0));

            final Targetable fallbackTarget = this.determineFallbackTarget(user, self, bestSoloMove);
            return this.buildMoveActionResponse(user, bestSoloMove, fallbackTarget);
        }

        // Reached only when no usable move exists.
        return PassActionResponse.INSTANCE;
    }

    // Sceglie la migliore mossa direttamente dalla lista di candidati
    private Pair<InBattleMove, Targetable> chooseBestCandidateDirectly(
        final BattlePokemon self,
        final List<Pair<InBattleMove, Targetable>> candidates,
        final UUID battleId,
        final int currentTurn
    ) {
        // Returns null on empty input; callers treat null as "try the next fallback".
        if (self == null || candidates == null || candidates.isEmpty()) {
            return null;
        }

        // Stream.max keeps the earlier element on equal scores, so ties go to the move listed
        // first in the moveset.
        return candidates.stream()
            .filter(Objects::nonNull)
            .max(Comparator.comparingDouble(pair -> {
                final BattlePokemon target = pair.getSecond() instanceof ActiveBattlePokemon 
                    ? ((ActiveBattlePokemon) pair.getSecond()).getBattlePokemon() 
                    : null;

                return this.scoreCandidateForSelection(self, target, pair.getFirst(), battleId, currentTurn);
            }))
            .orElse(null);
    }

    // Calcola il punteggio di una mossa per la selezione
    private double scoreCandidateForSelection(
        final BattlePokemon self,
        final BattlePokemon target,
        final InBattleMove move,
        final UUID battleId,
        final int currentTurn
    ) {
        // A zero score for missing input sits below every floor this method can return otherwise,
        // which is at least 0.001.
        if (self == null || move == null) {
            return 0.0D;
        }

        // The base score comes from the inherited evaluator, which also receives this instance's
        // move history.
        final double smartScore = this.evalMoveSmart(self, target, move, battleId, currentTurn, this.moveHistory);
        final Move moveObj = TypeChart.getMove(move);

        // For a move with no resolvable Move object, only the minimum floor of 0.001 applies.
        if (moveObj == null) {
            return Math.max(0.001D, smartScore);
        }

        final MoveType mt = MoveType.of(moveObj);
        double fallbackFloor = 0.001D;

        // Damage moves get a floor only when the target is not immune. Effectiveness 2.0 gives
        // 0.03 + min(0.06, 0.04) = 0.07. Effectiveness 4.0 is capped at 0.03 + 0.06 = 0.09, and a
        // predicted knockout adds 0.08, for 0.17.
        if (mt == MoveType.DAMAGE && target != null) {
            final double eff = TypeChart.getEffectiveness(moveObj.getType(), target);

            if (eff > 0.0D) {
                fallbackFloor = 0.03D + Math.min(0.06D, eff * 0.02D);

                final double damage = PokemonMath.expectedDamage(self, target, move);

                // Compares against current HP, so a hit of 80 against a target at 80/200 counts as
                // a knockout.
                if (damage >= target.getHealth()) {
                    fallbackFloor += 0.08D;
                }
            }
        } else if ((mt == MoveType.HEAL || mt == MoveType.CURE) && self.getHealth() <= self.getMaxHealth() * 0.25D) {
            fallbackFloor = 0.025D;
        } else if (mt == MoveType.BUFF) {
            fallbackFloor = 0.008D;
        } else if (mt == MoveType.STATUS || mt == MoveType.MALUS) {
            fallbackFloor = 0.006D;
        }

        // Floors only raise the score and never lower a higher evaluator score.
        return Math.max(fallbackFloor, smartScore);
    }

    // Calcola il punteggio di una mossa senza un target
    private double scoreMoveWithoutResolvedTarget(
        final BattlePokemon self,
        final InBattleMove move,
        final UUID battleId,
        final int currentTurn
    ) {
        if (self == null || move == null) {
            return 0.0D;
        }

        // The guessed enemy is the opponent picked by threat and missing HP; it is null when none
        // is alive.
        final BattlePokemon defaultEnemy = this.getPrimaryEnemyForFallback(self);
        BattlePokemon evalTarget = defaultEnemy;

        final Move moveObj = TypeChart.getMove(move);

        if (moveObj != null) {
            final MoveType mt = MoveType.of(moveObj);

            // Self-targeting moves are judged against the boss itself, not the guessed enemy.
            if (BossAICommonUtils.isSingleSelfTargetMove(mt, move.id)) {
                evalTarget = self;
            }
        }

        final double score = this.evalMoveSmart(self, evalTarget, move, battleId, currentTurn, this.moveHistory);
        // Kept above zero so even a worthless move can still win the max over an all-zero list.
        return Math.max(score, 0.001D);
    }

    // Controlla se il candidato è preferito
    private boolean isPreferredLegalCandidate(
        final BattlePokemon currentBattlePkmn,
        final Pair<InBattleMove, Targetable> pair
    ) {
        // Pairs without a move are never preferred.
        if (pair == null || pair.getFirst() == null) {
            return false;
        }

        final Targetable rawTarget = pair.getSecond();

        // Field, side and target-less pairs always count as preferred.
        if (!(rawTarget instanceof ActiveBattlePokemon)) {
            return true;
        }

        final ActiveBattlePokemon target = (ActiveBattlePokemon) rawTarget;
        final BattlePokemon targetPkmn = target.getBattlePokemon();

        if (targetPkmn == null || !this.isLegalAliveTarget(target)) {
            return false;
        }

        final InBattleMove move = pair.getFirst();
        final Move moveObj = TypeChart.getMove(move);

        // Unknown moves cannot be type-checked, so they are preferred.
        if (moveObj == null) {
            return true;
        }

        final MoveType mt = MoveType.of(moveObj);

        // A self-targeting move aimed at the boss itself bypasses the effectiveness check.
        if (targetPkmn.getUuid().equals(currentBattlePkmn.getUuid()) && BossAICommonUtils.isSingleSelfTargetMove(mt, move.id)) {
            return true;
        }

        // Only damage and OTHER moves need effectiveness above zero; status, heal, cure, buff and
        // debuff moves pass against any living legal target.
        final double effectiveness = TypeChart.getEffectiveness(moveObj.getType(), targetPkmn);

        return effectiveness > 0.0D
            || mt == MoveType.STATUS
            || mt == MoveType.HEAL
            || mt == MoveType.CURE
            || mt == MoveType.BUFF
            || mt == MoveType.MALUS;
    }

    // Ottiene il nemico primario per il fallback
    private BattlePokemon getPrimaryEnemyForFallback(final BattlePokemon self) {
        final List<ActiveBattlePokemon> opponents = this.getActuallyAliveOpponents(self);

        if (opponents.isEmpty()) {
            return null;
        }

        BattlePokemon best = null;
        // The low start means any real score is higher, so the first opponent with a Pokémon is
        // always taken over null.
        double bestScore = -99999.0D;

        for (ActiveBattlePokemon abp : opponents) {
            final BattlePokemon bp = abp.getBattlePokemon();

            if (bp == null) {
                continue;
            }

            final double hpRatio = (double) bp.getHealth() / Math.max(1.0D, (double) bp.getMaxHealth());
            final double threat = BossAICommonUtils.estimateIncomingDamageRatio(bp, self);
            // Threat weighs 65% and missing HP 35%. A threat of 0.4 against an opponent at half HP
            // gives 0.26 + 0.175 = 0.435. A strict greater-than keeps the first on ties.
            final double score = threat * 0.65D + (1.0D - hpRatio) * 0.35D;

            if (score > bestScore) {
                bestScore = score;
                best = bp;
            }
        }

        return best;
    }

    // Determina il target di fallback per una mossa
    @SuppressWarnings("null")
    private Targetable determineFallbackTarget(
        final ActiveBattlePokemon user,
        final BattlePokemon self,
        final InBattleMove move
    ) {
        if (user == null || self == null || move == null) {
            return null;
        }

        final Move moveObj = TypeChart.getMove(move);

        // Moves with no Move object default to the first living opponent, or null when none is
        // alive.
        if (moveObj == null) {
            final List<ActiveBattlePokemon> opponents = this.getActuallyAliveOpponents(self);
            return opponents.isEmpty() ? null : opponents.get(0);
        }

        final MoveType mt = MoveType.of(moveObj);
        final MoveTemplate template = moveObj.getTemplate();
        final MoveTarget moveTarget = template != null ? template.getTarget() : null;

        if (BossAICommonUtils.isSingleSelfTargetMove(mt, move.id) || moveTarget == MoveTarget.self) {
            return user;
        }

        if (moveTarget == MoveTarget.adjacentAllyOrSelf) {
            return user;
        }

        // Ally-only moves go to the first living ally other than the boss, or null in singles.
        if (moveTarget == MoveTarget.adjacentAlly) {
            final List<ActiveBattlePokemon> allies = this.getActuallyAliveAlliesExcludingSelf(self);
            return allies.isEmpty() ? null : allies.get(0);
        }

        // Moves that take no explicit target get null.
        if (this.isImplicitTargetType(moveTarget)) {
            return null;
        }

        final List<ActiveBattlePokemon> opponents = this.getActuallyAliveOpponents(self);
        return opponents.isEmpty() ? null : opponents.get(0);
    }

    // Traccia la mossa scelta
    private void trackChosenMove(
        final ShowdownActionResponse response,
        final ShowdownMoveset moveset,
        final UUID battleId,
        final int currentTurn
    ) {
        // Only move actions are tracked, and only when the moveset is there to look the move up.
        if (!(response instanceof MoveActionResponse) || moveset == null || moveset.moves == null) {
            return;
        }

        // The response's move name is treated as a move id and matched against the moveset entries
        // by id.
        final String moveId = ((MoveActionResponse) response).getMoveName();

        if (moveId == null || moveId.isBlank()) {
            return;
        }

        final Deque<String> history = this.moveHistory.computeIfAbsent(battleId, k -> new ArrayDeque<>());

        // Newest moves are added at the end and the oldest dropped past ten, so the deque holds
        // the last ten choices.
        history.addLast(moveId);

        while (history.size() > 10) {
            history.removeFirst();
        }

        final InBattleMove usedMove = moveset.moves.stream()
            .filter(Objects::nonNull)
            .filter(m -> moveId.equals(m.id))
            .findFirst()
            .orElse(null);

        if (usedMove == null) {
            return;
        }

        final Move moveObj = TypeChart.getMove(usedMove);

        if (moveObj == null) {
            return;
        }

        final MoveType mt = MoveType.of(moveObj);

        // Buff and debuff uses are additionally recorded with the current turn.
        if (mt == MoveType.BUFF || mt == MoveType.MALUS) {
            this.recordBuffMalusUse(battleId, moveId, currentTurn);
        }
    }

    /**
     * Health change notifications are ignored; the boss reads HP directly each turn.
     */
    @Override
    public void onHealthChange(BattleHealthChangePacket packet) {
        /* non usato per boss */
    }

    // Ottiene gli avversari
    private List<ActiveBattlePokemon> getActuallyAliveOpponents(final BattlePokemon self) {
        if (self == null || !self.getActor().isInitialized()) {
            return Collections.emptyList();
        }

        final BattleSide mySide = self.getActor().getSide();

        if (mySide == null) {
            return Collections.emptyList();
        }

        final BattleSide enemySide = mySide.getOppositeSide();

        if (enemySide == null) {
            return Collections.emptyList();
        }

        // Only the enemy side's active slots are considered, filtered to legal living targets.
        final List<ActiveBattlePokemon> active = enemySide.getActivePokemon();

        if (active == null || active.isEmpty()) {
            return Collections.emptyList();
        }

        return active.stream()
            .filter(candidate -> this.isLegalAliveTarget(candidate))
            .collect(Collectors.toList());
    }

    // Controlla se ci sono nemici vivi
    private boolean hasActuallyAliveOpponents(final BattlePokemon self) {
        return !this.getActuallyAliveOpponents(self).isEmpty();
    }

    // Ottiene gli alleati
    private List<ActiveBattlePokemon> getActuallyAliveAlliesExcludingSelf(final BattlePokemon self) {
        if (self == null || !self.getActor().isInitialized()) {
            return Collections.emptyList();
        }

        final BattleSide mySide = self.getActor().getSide();

        if (mySide == null) {
            return Collections.emptyList();
        }

        final List<ActiveBattlePokemon> active = mySide.getActivePokemon();

        if (active == null || active.isEmpty()) {
            return Collections.emptyList();
        }

        // The boss is excluded by UUID, so the list holds only partners on its side.
        final UUID selfId = self.getUuid();

        return active.stream()
            .filter(candidate -> this.isLegalAliveTarget(candidate))
            .filter(abp -> {
                final BattlePokemon bp = abp.getBattlePokemon();
                return bp != null && !bp.getUuid().equals(selfId);
            })
            .collect(Collectors.toList());
    }

    // Aggiunge i candidati di fallback
    private boolean addFallbackCandidates(
        final List<Pair<InBattleMove, Targetable>> result,
        final ActiveBattlePokemon user,
        final BattlePokemon currentBattlePkmn,
        final InBattleMove move,
        final Move moveObj,
        final MoveType mt
    ) {
        // The return value tells whether anything was added; buildSafeCandidates does not use it.
        if (result == null || user == null || currentBattlePkmn == null || move == null) {
            return false;
        }

        if (moveObj == null) {
            return false;
        }

        final MoveTemplate template = moveObj.getTemplate();
        final MoveTarget moveTarget = template != null ? template.getTarget() : null;

        // Self and ally-or-self moves target the boss's own slot.
        if (BossAICommonUtils.isSingleSelfTargetMove(mt, move.id) || moveTarget == MoveTarget.self) {
            result.add(new Pair<InBattleMove, Targetable>(move, user));
            return true;
        }

        if (moveTarget == MoveTarget.adjacentAllyOrSelf) {
            result.add(new Pair<InBattleMove, Targetable>(move, user));
            return true;
        }

        // Ally-only moves fan out to every living ally; in singles this adds nothing.
        if (moveTarget == MoveTarget.adjacentAlly) {
            final List<ActiveBattlePokemon> allies = this.getActuallyAliveAlliesExcludingSelf(currentBattlePkmn);

            for (ActiveBattlePokemon ally : allies) {
                result.add(new Pair<InBattleMove, Targetable>(move, ally));
            }

            return !allies.isEmpty();
        }

        final List<ActiveBattlePokemon> opponents = this.getActuallyAliveOpponents(currentBattlePkmn);

        // Spread moves against foes get a single target-less pair, but only if some opponent is
        // alive.
        if (moveTarget == MoveTarget.allAdjacentFoes || moveTarget == MoveTarget.foeSide) {
            if (opponents.isEmpty()) {
                return false;
            }

            result.add(new Pair<InBattleMove, Targetable>(move, null));
            return true;
        }

        // Whole-field, own-side, scripted and random-target moves get a target-less pair whether
        // or not any opponent is alive.
        if (moveTarget == MoveTarget.all
            || moveTarget == MoveTarget.allAdjacent
            || moveTarget == MoveTarget.allySide
            || moveTarget == MoveTarget.allyTeam
            || moveTarget == MoveTarget.allies
            || moveTarget == MoveTarget.scripted
            || moveTarget == MoveTarget.randomNormal) {
            result.add(new Pair<InBattleMove, Targetable>(move, null));
            return true;
        }

        // Any other target type fans out to one pair per living opponent.
        for (ActiveBattlePokemon opponent : opponents) {
            result.add(new Pair<InBattleMove, Targetable>(move, opponent));
        }

        return !opponents.isEmpty();
    }

    // Costruisce la lista dei candidati sicuri
    @SuppressWarnings("null")
    private List<Pair<InBattleMove, Targetable>> buildSafeCandidates(
        final ActiveBattlePokemon user,
        final BattlePokemon currentBattlePkmn,
        final ShowdownMoveset moveset
    ) {
        // Returns an immutable empty list on bad input; callers only read it.
        if (user == null || currentBattlePkmn == null || moveset == null || moveset.moves == null) {
            return Collections.emptyList();
        }

        final List<Pair<InBattleMove, Targetable>> result = new ArrayList<>();

        // Moves that cannot be used are skipped here, so every pair holds a usable move.
        for (InBattleMove move : moveset.moves) {
            if (move == null || !move.canBeUsed()) {
                continue;
            }

            // When explicit targeting is suppressed for the move, it gets one target-less pair and
            // skips target resolution.
            if (this.shouldSuppressExplicitTargeting(user, move)) {
                result.add(new Pair<InBattleMove, Targetable>(move, null));
                continue;
            }

            try {
                final Move moveObj = TypeChart.getMove(move);
                // A move with no Move object is treated as OTHER with an unknown target type.
                final MoveType mt = moveObj != null ? MoveType.of(moveObj) : MoveType.OTHER;
                final MoveTemplate template = moveObj != null ? moveObj.getTemplate() : null;
                final MoveTarget moveTarget = template != null ? template.getTarget() : null;

                List<Targetable> targets = null;

                // Explicit targets are resolved only for target types that take one.
                if (!this.isImplicitTargetType(moveTarget)) {
                    targets = this.resolveExplicitTargets(user, move);
                }

                boolean addedForThisMove = false;

                if (targets != null && !targets.isEmpty()) {
                    for (Targetable target : targets) {
                        // Targets that are not active Pokémon are kept as they are.
                        if (!(target instanceof ActiveBattlePokemon)) {
                            result.add(new Pair<InBattleMove, Targetable>(move, target));
                            addedForThisMove = true;
                            continue;
                        }

                        final ActiveBattlePokemon abp = (ActiveBattlePokemon) target;

                        // Both the slot's legality and its Pokémon's liveness must hold.
                        if (!this.isLegalAliveTarget(abp)) {
                            continue;
                        }

                        final BattlePokemon targetPkmn = abp.getBattlePokemon();

                        if (!this.isActuallyAliveBattlePokemon(targetPkmn)) {
                            continue;
                        }

                        // The boss's own slot is always kept as a target.
                        if (targetPkmn.getUuid().equals(currentBattlePkmn.getUuid())) {
                            result.add(new Pair<InBattleMove, Targetable>(move, abp));
                            addedForThisMove = true;
                            continue;
                        }

                        // Targets that isTeammateSingleMode flags against the boss are dropped.
                        if (BossAICommonUtils.isTeammateSingleMode(currentBattlePkmn, targetPkmn)) {
                            continue;
                        }

                        result.add(new Pair<InBattleMove, Targetable>(move, abp));
                        addedForThisMove = true;
                    }
                }

                // If explicit resolution gave nothing usable, targets are rebuilt from the move's
                // declared target type.
                if (!addedForThisMove) {
                    this.addFallbackCandidates(result, user, currentBattlePkmn, move, moveObj, mt);
                }
            } catch (Exception e) {
                // Ignora errori e continua con la prossima mossa
            }
        }

        return result;
    }

    @Override
    public double getMoveBias() {
        return this.moveBias;
    }

    @Override
    public double getStatusMoveBias() {
        return this.statusMoveBias;
    }

    @Override
    public double getHealThreshold() {
        return this.healThreshold;
    }

    @Override
    public double getOneShotThreshold() {
        return this.oneShotThreshold;
    }

    @Override
    public double getSkillDiversityWeight() {
        return this.skillDiversityWeight;
    }

    @Override
    public double getSuperEffectiveBonus() {
        return this.superEffectiveBonus;
    }

    /**
     * Always reports single mode to the base evaluator.
     */
    @Override
    public boolean isSingleMode() {
        return true;
    }
}
