/*
 * Picks an action for a team boss Pokémon by filtering and scoring move-target pairs, then records
 * the pick. choose passes when the active Pokémon is missing or not alive on its side and drops
 * "rest" at full HP without status. It then gives ResponseBuilder a callback that takes the
 * builder's candidates (or, if there are none, builds pairs from every usable move and its
 * targets), keeps pairs whose MoveType fits whether the target is self, ally or enemy, scores them
 * with evalMoveSmart and keeps only positive scores. After a move is chosen, its ID joins a
 * per-battle history capped at ten, and buff or malus moves are recorded with recordBuffMalusUse.
 * The getter overrides feed fixed tuning values to BossAIEvaluationBase.
 */
package com.dalvarex.battle.ai;

import com.dalvarex.battle.ai.util.BattleEffects;
import com.dalvarex.battle.ai.util.BossAICommonConstants;
import com.dalvarex.battle.ai.util.BossAICommonUtils;
import com.dalvarex.battle.ai.util.BossAIEvaluationBase;
import com.dalvarex.battle.ai.util.MoveType;
import com.dalvarex.battle.ai.util.ResponseBuilder;
import com.dalvarex.battle.ai.util.TypeChart;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.ai.BattleAI;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.battles.MoveActionResponse;
import com.cobblemon.mod.common.battles.PassActionResponse;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.battles.Targetable;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * TeamBossBattleAI
 * <p>
 * 说明:
 * - 用于多人/团队BOSS单位AI，按招式类型匹配己方或敌方目标。
 */
public class TeamBossBattleAI extends BossAIEvaluationBase implements BattleAI {
    /**
     * moveHistory
     * <p>
     * 记录每场战斗最近使用的招式(最多10个)
     */
    private final Map<UUID, Deque<String>> moveHistory = new HashMap<>();

    /**
     * choose
     * <p>
     * 队伍BOSS专用AI:
     * - 按招式类型筛选目标并评分
     * - 满血且无状态时不使用rest
     *
     * @param pkmn 当前活跃宝可梦
     * @param activeBattle 当前对战引用
     * @param allyActiveSide AI所在的side
     * @param moveset 招式集（可能被过滤修改）
     * @param forceSwitch 是否强制换宠
     * @return 行动响应,永远不会抛出异常
     */
    public ShowdownActionResponse choose(ActiveBattlePokemon pkmn, PokemonBattle activeBattle,
                                         BattleSide allyActiveSide, ShowdownMoveset moveset, boolean forceSwitch) {
        // Every exception thrown below is caught and turned into a pass, so the caller always gets
        // a response.
        try {
            // 验证输入参数
            if (pkmn == null || pkmn.getBattlePokemon() == null) {
                return PassActionResponse.INSTANCE;
            }

            BattlePokemon currentBattlePkmn = pkmn.getBattlePokemon();
            // A null battle gets a fresh random ID, so its history starts empty on each such call;
            // the turn then defaults to 1.
            UUID battleId = activeBattle != null ? activeBattle.getBattleId() : UUID.randomUUID();
            moveHistory.putIfAbsent(battleId, new ArrayDeque<>());
            int currentTurn = activeBattle != null ? activeBattle.getTurn() : 1;

            // 获取己方存活的宝可梦
            List<ActiveBattlePokemon> alivePokemons = allyActiveSide.getActivePokemon()
                    .stream()
                    .filter(ActiveBattlePokemon::isAlive)
                    .collect(Collectors.toList());

            // 当前宝可梦不在存活列表中时跳过
            if (alivePokemons.isEmpty() || !alivePokemons.contains(pkmn)) {
                // Passes when no active Pokémon on the side is alive or this Pokémon is not among
                // them.
                return PassActionResponse.INSTANCE;
            }

            // 动态调整治疗策略
            double hpRatio = (double) currentBattlePkmn.getHealth() / currentBattlePkmn.getMaxHealth();
            // With the 0.999 cutoff, 299/300 HP gives about 0.9967 and counts as not full, so rest
            // stays. The filtered list replaces moveset.moves itself, so the fallback candidates
            // and the lookup after the choice also see the moveset without rest.
            boolean hasStatus = BattleEffects.Pokemon.Status.any(currentBattlePkmn);

            // 如果HP不是满的或者有状态，保持治疗
            if (hpRatio >= 0.999 && !hasStatus) {
                // 血是满的且没状态时，移除rest招式
                moveset.moves = moveset.moves
                        .stream()
                        .filter(
                                move -> !move.id.equals("rest")
                        )
                        .collect(Collectors.toList());
            }

            // A new margin is drawn from the shared RNG on every call, and the builder uses the
            // same RNG.
            ResponseBuilder builder = ResponseBuilder.create(pkmn, moveset, forceSwitch)
                    .margin(BossAICommonConstants.RNG.nextDouble(0.2))
                    .random(BossAICommonConstants.RNG);

            // The callback gets the builder's own candidate stream and returns the scored choices.
            builder.suggestMoves(candidates -> {
                // 获取候选招式，如果为空则遍历所有可用招式和目标
                List<ResponseBuilder.Pair<InBattleMove, Targetable>> candidateList = candidates.collect(Collectors.toList());
                // Only when the builder offers no candidates are pairs built here from every move
                // that can be used.
                if (candidateList.isEmpty()) {
                    // 遍历所有可用招式和目标
                    candidateList = moveset.moves.stream()
                            .filter(InBattleMove::canBeUsed)
                            .flatMap(move -> {
                                Move moveObj = TypeChart.getMove(move);
                                // A move not found by TypeChart is treated as OTHER here, although
                                // the validity filter below drops it.
                                MoveType mt = moveObj != null ? MoveType.of(moveObj) : MoveType.OTHER;
                                // 构建适当的目标集
                                List<Targetable> targets = move.getTargets(pkmn);
                                // With no targets, a single-self-target move is paired with the
                                // user; any other move gets a null target.
                                if (targets == null || targets.isEmpty()) {
                                    // 检查是否为单一自目标招式
                                    if (BossAICommonUtils.isSingleSelfTargetMove(mt, move.id)) {
                                        return java.util.stream.Stream.of(new ResponseBuilder.Pair<InBattleMove, Targetable>(move, pkmn));
                                    }
                                    return java.util.stream.Stream.of(new ResponseBuilder.Pair<InBattleMove, Targetable>(move, null));
                                }
                                // 过滤有效的目标
                                return targets.stream()
                                        .filter(target -> {
                                            // 检查目标是否存活
                                            if (!(target instanceof ActiveBattlePokemon abp)) return true;
                                            // Targets that are not ActiveBattlePokemon pass this
                                            // check; dead targets or ones without a BattlePokemon
                                            // are dropped.
                                            if (!abp.isAlive() || abp.getBattlePokemon() == null) return false;
                                            BattlePokemon targetPkmn = abp.getBattlePokemon();
                                            // 检查目标是否为自身、队友或敌对
                                            boolean isSelf = currentBattlePkmn.getUuid().equals(targetPkmn.getUuid());
                                            boolean isAlly = BossAICommonUtils.isTeammate(currentBattlePkmn, targetPkmn);
                                            boolean isEnemy = BossAICommonUtils.isEnemy(currentBattlePkmn, targetPkmn, false);

                                            // 验证目标是否匹配招式类型
                                            switch (mt) {
                                                // HEAL, CURE and BUFF need self or an ally, DAMAGE,
                                                // STATUS and MALUS need an enemy, and any other type
                                                // accepts all three.
                                                case HEAL:
                                                case CURE:
                                                case BUFF:
                                                    return isSelf || isAlly;
                                                case DAMAGE:
                                                case STATUS:
                                                case MALUS:
                                                    return isEnemy;
                                                default:
                                                    return isSelf || isEnemy || isAlly;
                                            }
                                        })
                                        .map(target -> new ResponseBuilder.Pair<InBattleMove, Targetable>(move, target));
                            })
                            .collect(Collectors.toList());
                }

                // 过滤掉无效的目标和招式组合
                List<ResponseBuilder.Pair<InBattleMove, Targetable>> validCandidates = candidateList.stream()
                        .filter(pair -> {
                            // This filter runs over both the builder's candidates and the fallback
                            // pairs, and drops any move TypeChart cannot resolve.
                            InBattleMove move = pair.getFirst();
                            Move moveObj = TypeChart.getMove(move);
                            if (moveObj == null) return false;

                            // Pairs whose target is null or not an ActiveBattlePokemon survive
                            // only for STATUS, HEAL, CURE or BUFF moves, so a DAMAGE move with a
                            // null target is dropped.
                            MoveType mt = MoveType.of(moveObj);
                            // 如果目标不是ActiveBattlePokemon，则不进行类型匹配检查
                            if (!(pair.getSecond() instanceof ActiveBattlePokemon)) {
                                // 非ActiveBattlePokemon目标通常用于自身或场地效果
                                return mt == MoveType.STATUS || mt == MoveType.HEAL || mt == MoveType.CURE || mt == MoveType.BUFF;
                            }

                            ActiveBattlePokemon target = (ActiveBattlePokemon) pair.getSecond();
                            if (!target.isAlive() || target.getBattlePokemon() == null) return false;
                            BattlePokemon targetPkmn = target.getBattlePokemon();

                            // 检查目标是否为敌方或友方
                            boolean isSelf = currentBattlePkmn.getUuid().equals(targetPkmn.getUuid());
                            boolean isAlly = BossAICommonUtils.isTeammate(currentBattlePkmn, targetPkmn);
                            boolean isEnemy = BossAICommonUtils.isEnemy(currentBattlePkmn, targetPkmn, false);

                            // 验证招式类型与目标的合理性
                            switch (mt) {
                                // DAMAGE, STATUS and MALUS are kept only against enemies; HEAL,
                                // CURE and BUFF only on self or allies.
                                case DAMAGE:
                                case STATUS:
                                case MALUS:
                                    // 攻击和负面效果应对敌方
                                    if (!isEnemy) return false;
                                    break;
                                case HEAL:
                                case CURE:
                                case BUFF:
                                    // 治疗、净化和加成应对己方
                                    if (!isSelf && !isAlly) return false;
                                    break;
                                default:
                                    // 其他类型可以对任何目标使用
                                    break;
                            }

                            // 检查招式对目标的效果
                            if (isEnemy && mt == MoveType.DAMAGE) {
                                // 对敌方造成伤害时，检查属性效果，避免使用对目标免疫的招式
                                double effectiveness = TypeChart.getEffectiveness(moveObj.getType(), targetPkmn);
                                // Applies only to damaging moves against enemies: an effectiveness
                                // of 0, meaning immunity, removes the pair, while any positive
                                // value keeps it.
                                if (effectiveness <= 0) {
                                    // 如果目标对此招式免疫，则过滤掉
                                    return false;
                                }
                            }

                            // A pair reaching here fits its move type; if none fit, the step below
                            // falls back to every pair whose target is null or a living Pokémon,
                            // without the type and immunity checks.
                            return true;
                        })
                        .collect(Collectors.toList());

                // 使用过滤后的候选招式，或类型匹配的招式
                if (validCandidates.isEmpty() && !candidateList.isEmpty()) {
                    // 如果所有候选都被过滤，则保留原始候选（除了目标对象有效性检查）
                    validCandidates = candidateList.stream()
                            .filter(pair -> pair.getSecond() == null ||
                                    (pair.getSecond() instanceof ActiveBattlePokemon &&
                                            ((ActiveBattlePokemon) pair.getSecond()).isAlive() &&
                                            ((ActiveBattlePokemon) pair.getSecond()).getBattlePokemon() != null))
                            .collect(Collectors.toList());
                }

                // 构建招式选择
                java.util.stream.Stream<ResponseBuilder.Choice<ShowdownActionResponse>> choiceStream = validCandidates.stream()
                        .map(pair -> {
                            // 将Targetable转换为BattlePokemon进行评估
                            BattlePokemon targetPkmn = pair.getSecond() instanceof ActiveBattlePokemon 
                                    ? ((ActiveBattlePokemon) pair.getSecond()).getBattlePokemon() 
                                    : null;
                            // Non-Pokémon targets are scored with a null target; the score reads
                            // the shared moveHistory for this battle and turn.
                            InBattleMove move = pair.getFirst();

                            // 使用智能评估函数计算权重
                            double score = evalMoveSmart(currentBattlePkmn, targetPkmn, move, battleId, currentTurn, moveHistory);

                            // 构建响应
                            ShowdownActionResponse actionResponse = buildMoveActionResponse(pkmn, move, pair.getSecond());

                            // The score becomes the choice weight; the label shows it to three
                            // decimals, for example "TEAM MOVE tackle -> <name> (Score: 0.850)".
                            return new ResponseBuilder.Choice<>(
                                    String.format("TEAM MOVE %s -> %s (Score: %.3f)", 
                                            move.id, 
                                            targetPkmn != null ? targetPkmn.getName().getString() : "<无目标>", 
                                            score),
                                    actionResponse,
                                    score);
                        });

                // 过滤掉评分为0或负分的招式
                List<ResponseBuilder.Choice<ShowdownActionResponse>> validChoices = choiceStream
                        .filter(choice -> choice.getWeight() > 0)
                        .sorted(java.util.Comparator.comparingDouble(c -> ((ResponseBuilder.Choice<ShowdownActionResponse>) c).getWeight()).reversed())
                        .collect(Collectors.toList());

                // Choices scoring zero or less are removed and the rest are sorted by weight,
                // highest first; if none remain, an empty stream goes back to the builder.
                return validChoices.isEmpty() ? java.util.stream.Stream.empty() : validChoices.stream();
            });

            // 获取响应
            ShowdownActionResponse response = builder.response();

            // 记录招式使用历史和增益效果
            if (response instanceof MoveActionResponse) {
                // Only move responses are recorded; the name the response reports is used as the
                // history key.
                String moveId = ((MoveActionResponse) response).getMoveName();
                Deque<String> history = moveHistory.computeIfAbsent(battleId, k -> new ArrayDeque<>());
                history.addLast(moveId);
                // The history keeps the latest ten moves: adding an eleventh drops the oldest.
                while (history.size() > 10) {
                    history.removeFirst();
                }

                // 根据选择的招式ID查找完整的Move对象
                InBattleMove usedMove = moveset.moves.stream()
                        .filter(m -> m.id.equals(moveId))
                        .findFirst()
                        .orElse(null);

                // The used move is found by the first moveset entry with a matching ID; if none
                // matches, no buff or malus use is recorded.
                if (usedMove != null) {
                    Move moveObj = TypeChart.getMove(usedMove);
                    if (moveObj != null) {
                        MoveType mt = MoveType.of(moveObj);
                        // 如果使用了增益/减益招式，记录使用情况
                        if (mt == MoveType.BUFF || mt == MoveType.MALUS) {
                            // The record holds this battle, move and turn, so the evaluation base
                            // can factor in repeated buff or malus use.
                            recordBuffMalusUse(battleId, moveId, currentTurn);
                        }
                    }
                }
            }

            return response;
        } catch (Exception e) {
            // 如果AI计算过程中出现异常，返回默认的PassActionResponse
            return PassActionResponse.INSTANCE;
        }
    }

    /**
     * Fixed tuning values returned to BossAIEvaluationBase; what each changes depends on how that
     * class reads it.
     */
    @Override
    public double getMoveBias() {
        return 0.8;
    }

    @Override
    public double getStatusMoveBias() {
        return 0.6;
    }

    @Override
    public double getHealThreshold() {
        return 0.3;
    }

    @Override
    public double getOneShotThreshold() {
        return 0.95;
    }

    @Override
    public double getSkillDiversityWeight() {
        return 0.1;
    }

    @Override
    public double getSuperEffectiveBonus() {
        return 0.2;
    }

    /**
     * 团队战更偏向多目标场景
     */
    @Override
    public boolean isSingleMode() {
        return false;
    }
}
