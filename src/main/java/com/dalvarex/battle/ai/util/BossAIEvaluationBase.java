/*
 * Scores a boss Pokémon's candidate moves in a Cobblemon battle and builds the Showdown move
 * response with its target slot, for subclasses that supply the tuning weights and the
 * singles/doubles flag. Target legality is checked in two stages: first the battle object's
 * health, gone and sent-out flags, then the actor's latest Showdown request. Enemy counting,
 * primary-target selection and explicit target writing all use this same test. evalMoveSmart
 * rejects moves through type, ally and per-battle buff/malus cooldown gates, dispatches to one
 * evaluate method for a 0–1 base score, then adds diversity, super-effective, endgame and singles
 * bonuses. The cooldown maps are keyed by battle UUID and gain values only through
 * recordBuffMalusUse; resetBuffMalusUse drops a battle's entries.
 */
package com.dalvarex.battle.ai.util;

import com.dalvarex.battle.BossAsymmetricTargeting;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.battles.MoveActionResponse;
import com.cobblemon.mod.common.battles.MoveTarget;
import com.cobblemon.mod.common.battles.ShowdownActionRequest;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.ShowdownPokemon;
import com.cobblemon.mod.common.battles.ShowdownSide;
import com.cobblemon.mod.common.battles.Targetable;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * 基础评估器
 * 包含UUID辅助方法、位置核心评估方法和通用工具方法
 */
public abstract class BossAIEvaluationBase {
    
    // 招式使用限制常量
    private static final int SINGLE_SKILL_MAX_USES = 3;        // 单招式最大使用次数
    /**
     * Once a buff/malus move reaches SINGLE_SKILL_MAX_USES recorded uses, recordBuffMalusUse
     * blocks it for this many turns. For example, a third use recorded at turn 10 makes it
     * forbidden through turn 29 and usable again from turn 30.
     */
    private static final int SINGLE_SKILL_LONG_COOL_DOWN = 20; // 长冷却时间（回合）
    /**
     * Turn gap that evalMoveSmart treats as back-to-back use. A gap of exactly 1 forbids the move,
     * a gap of exactly 2 halves its score, and any larger gap has no effect.
     */
    private static final int SINGLE_SKILL_SHORT_COOL_DOWN = 1; // 短冷却时间（回合）
    
    // 增益减益招式使用次数追踪: Map<战斗ID, Map<招式ID, 已使用次数>>
    private final Map<UUID, Map<String, Integer>> buffMalusSkillUses = new ConcurrentHashMap<>();
    // 增益减益招式最后使用回合: Map<战斗ID, Map<招式ID, 最后使用回合>>
    private final Map<UUID, Map<String, Integer>> buffMalusSkillLastUseTurn = new ConcurrentHashMap<>();
    // 增益减益招式长冷却状态: Map<战斗ID, Map<招式ID, 冷却结束回合>>
    private final Map<UUID, Map<String, Integer>> buffMalusSkillLongCoolDownEnd = new ConcurrentHashMap<>();
    
    // 抽象配置方法，由子类实现
    public abstract double getMoveBias();           // 招式偏差/随机性
    /**
     * Multiplies the cure score and the generic status score. Values above 1 raise both, but each
     * result is still clamped to 1.
     */
    public abstract double getStatusMoveBias();     // 状态招式倾向
    /**
     * HP ratio at or above which heal moves score 0. The one exception is rest, which is still
     * allowed while the user has a major status and is below 70% HP.
     */
    public abstract double getHealThreshold();      // 治疗触发的HP阈值
    /**
     * evaluateDamageMove grants its one-shot bonus when the damage-to-current-HP ratio, capped at
     * 1.25, reaches this value. A threshold above 1.25 can therefore never be met.
     */
    public abstract double getOneShotThreshold();   // 斩杀奖励阈值
    /**
     * Passed to the shared diversity helper together with a base of 0.12 in singles or 0.10 in
     * doubles.
     */
    public abstract double getSkillDiversityWeight(); // 技能多样性权重
    /**
     * Added once to the final score of a damage move whose type multiplier is at least 2.
     */
    public abstract double getSuperEffectiveBonus(); // 克制奖励
    
    // 抽象模式检查方法，由子类实现
    public abstract boolean isSingleMode();         // 是否单打模式
    
    /**
     * Builds a label from the name and UUID. A null Pokémon yields a fixed placeholder instead of
     * throwing.
     */
    private String getPokemonDisplayName(BattlePokemon pokemon) {
        if (pokemon == null) {
            return "NULL_TARGET";
        }
        return pokemon.getName().getString() + " (UUID: " + pokemon.getUuid() + ")";
    }
    
    /**
     * Liveness test on the battle object alone: it must be non-null, have positive HP, not be
     * marked gone, and be currently sent out. All four conditions must hold.
     */
    protected boolean isActuallyAliveBattlePokemon(BattlePokemon bp) {
        return bp != null
            && bp.getHealth() > 0
            && !bp.getGone()
            && bp.isSentOut();
    }

    /**
     * Checks the slot's own alive flag before the battle-object check, so an emptied slot is
     * rejected before its Pokémon is inspected.
     */
    protected boolean isActuallyAliveActive(ActiveBattlePokemon active) {
        if (active == null || !active.isAlive()) {
            return false;
        }
        BattlePokemon bp = active.getBattlePokemon();
        return isActuallyAliveBattlePokemon(bp);
    }

    /**
     * 最终兜底：显式目标必须同时满足“基础活着”和“请求中仍被标记为 active”。
     * 这样就算 replaceFromReserve 刚替补上来，或者某条链路把旧目标错误保留下来，
     * 也不会再把 pnx 写进 response。
     */
    protected boolean isRequestMarkedActive(ActiveBattlePokemon active) {
        if (active == null) {
            return false;
        }

        // Without a UUID there is nothing to match against the request, so the target is rejected
        // outright.
        BattlePokemon bp = active.getBattlePokemon();
        if (bp == null || bp.getUuid() == null) {
            return false;
        }

        // 无法取得 actor/request 时，保持宽松，不在这里误杀原本还能用的目标。
        if (active.getActor() == null) {
            return true;
        }

        ShowdownActionRequest request = active.getActor().getRequest();
        if (request == null) {
            return true;
        }

        // A side with no Pokémon list gives no evidence either way, so the check passes.
        ShowdownSide side = request.getSide();
        if (side == null || side.getPokemon() == null || side.getPokemon().isEmpty()) {
            return true;
        }

        UUID uuid = bp.getUuid();
        // Entries are matched by UUID. An entry whose UUID getter throws is skipped instead of
        // failing the whole check.
        for (ShowdownPokemon showdownPokemon : side.getPokemon()) {
            if (showdownPokemon == null) {
                continue;
            }

            UUID showdownUuid;
            try {
                showdownUuid = showdownPokemon.getUuid();
            } catch (Exception ignored) {
                continue;
            }

            if (!uuid.equals(showdownUuid)) {
                continue;
            }

            // 找到当前目标在最新请求中的状态：只要它不再 active，或者 condition 显示已倒下，就立即判非法。
            if (!showdownPokemon.getActive()) {
                return false;
            }

            // A null condition string carries no fainted marker, so an active entry with one
            // counts as legal.
            String condition = showdownPokemon.getCondition();
            if (condition == null) {
                return true;
            }

            // Condition text is matched case-insensitively. Any occurrence of "fnt", or a leading
            // "0 " (zero current HP), marks the target as down; "0 fnt" triggers both tests, while
            // "12/100 par" passes.
            String normalized = condition.toLowerCase(Locale.ROOT).trim();
            if (normalized.contains("fnt")) {
                return false;
            }
            if (normalized.startsWith("0 ")) {
                return false;
            }
            return true;
        }

        // Reaching here means the UUID was not found in a non-empty request list, so the target is
        // rejected.
        return false;
    }

    /**
     * 统一的“可选显式目标”判定：
     * 1. ActiveBattlePokemon 必须基础存活；
     * 2. 该目标本方 request 必须仍把它标成 active；
     * 只有同时满足，才允许进入后续 target 发送逻辑。
     */
    protected boolean isLegalAliveTarget(ActiveBattlePokemon active) {
        // The cheap local check runs first, so the request scan only runs for slots that pass it.
        return isActuallyAliveActive(active)
            && isRequestMarkedActive(active);
    }

    /**
     * Picks the enemy to focus on. Each legal, alive enemy on the opposite side scores 0.8 ×
     * estimateIncomingDamageRatio(enemy, attacker) plus 0.2 × its missing-HP fraction, and the
     * highest score wins. Returns null when the actor is not initialized, a side is missing, or no
     * enemy passes. Example: threat 0.5 at full HP scores 0.40, while threat 0.4 at 25% HP scores
     * 0.32 + 0.15 = 0.47 and is chosen.
     */
    protected BattlePokemon getPrimaryEnemyTarget(BattlePokemon attacker) {
        if (attacker == null || !attacker.getActor().isInitialized()) {
            return null;
        }

        BattleSide attackerSide = attacker.getActor().getSide();
        if (attackerSide == null) {
            return null;
        }

        BattleSide enemySide = attackerSide.getOppositeSide();
        if (enemySide == null) {
            return null;
        }

        List<ActiveBattlePokemon> enemyActivePokemon = enemySide.getActivePokemon();
        if (enemyActivePokemon == null || enemyActivePokemon.isEmpty()) {
            return null;
        }

        // 先过滤出真正存活的敌人
        // 注意：这里使用过滤后的列表，避免选中已死亡的 Pokemon
        // 这是阻止 AI 把空气判断为活宝可梦的关键过滤点之一
        List<BattlePokemon> aliveEnemyPokemon = enemyActivePokemon.stream()
            .filter(this::isLegalAliveTarget)
            .map(ActiveBattlePokemon::getBattlePokemon)
            .filter(Objects::nonNull)
            .filter(this::isActuallyAliveBattlePokemon)
            .collect(Collectors.toList());

        if (aliveEnemyPokemon.isEmpty()) {
            return null;
        }

        BattlePokemon primaryTarget = null;
        // Starting at -1 lets a first enemy scoring 0 still be chosen. On ties the earlier enemy
        // in list order is kept, because the comparison is strict.
        double bestThreatScore = -1.0;

        for (BattlePokemon enemyPkmn : aliveEnemyPokemon) {
            double threat = BossAICommonUtils.estimateIncomingDamageRatio(enemyPkmn, attacker);
            // Math.max(1, ...) guards against a zero max HP. An enemy at 30/120 HP gets 1 - 0.25 =
            // 0.75.
            double lowHpBonus = 1.0 - ((double) enemyPkmn.getHealth() / Math.max(1, enemyPkmn.getMaxHealth()));
            double finalThreat = threat * 0.8 + lowHpBonus * 0.2;

            if (finalThreat > bestThreatScore) {
                bestThreatScore = finalThreat;
                primaryTarget = enemyPkmn;
            }
        }

        return primaryTarget;
    }

    /**
     * 统计当前还能接收有效显式目标的敌方数量。
     * 这里必须和真正发 response 时使用同一套判定，不能只看 health > 0。
     */
    protected int countAliveOpponents(BattlePokemon self) {
        if (self == null || !self.getActor().isInitialized()) {
            return 0;
        }

        BattleSide mySide = self.getActor().getSide();
        if (mySide == null) {
            return 0;
        }

        BattleSide enemySide = mySide.getOppositeSide();
        if (enemySide == null) {
            return 0;
        }

        List<ActiveBattlePokemon> active = enemySide.getActivePokemon();
        if (active == null || active.isEmpty()) {
            return 0;
        }

        // Counts slots that pass the same isLegalAliveTarget test used when a target is written.
        // This keeps the endgame logic in evalMoveSmart consistent with the slot that is actually
        // sent.
        int count = 0;
        for (ActiveBattlePokemon abp : active) {
            if (isLegalAliveTarget(abp)) {
                count++;
            }
        }
        return count;
    }
    
    /**
     * Returns expected damage divided by the target's current HP, not its max HP, so 60 damage
     * into a target at 50 HP gives 1.2. Any exception from the damage math becomes 0, which
     * evalMoveSmart reads as no kill bonus.
     */
    protected double estimateDamageRatio(BattlePokemon from, BattlePokemon to, InBattleMove move) {
        if (from == null || to == null || move == null) {
            return 0.0;
        }
        
        try {
            double damage = PokemonMath.expectedDamage(from, to, move);
            return damage / Math.max(1, to.getHealth());
        } catch (Exception e) {
            return 0.0;
        }
    }
    
    /**
     * 记录增益减益招式使用次数
     */
    public void recordBuffMalusUse(UUID battleId, String moveId, int currentTurn) {
        // Ensures all three per-battle maps exist before reading them, so the get calls below
        // cannot return null.
        buffMalusSkillUses.computeIfAbsent(battleId, k -> new ConcurrentHashMap<>());
        buffMalusSkillLastUseTurn.computeIfAbsent(battleId, k -> new ConcurrentHashMap<>());
        buffMalusSkillLongCoolDownEnd.computeIfAbsent(battleId, k -> new ConcurrentHashMap<>());
        
        Map<String, Integer> skillUses = buffMalusSkillUses.get(battleId);
        Map<String, Integer> skillLastUseTurn = buffMalusSkillLastUseTurn.get(battleId);
        Map<String, Integer> skillLongCoolDownEnd = buffMalusSkillLongCoolDownEnd.get(battleId);
        
        // 检查招式是否正在长冷却状态中
        if (skillLongCoolDownEnd.containsKey(moveId)) {
            int coolDownEndTurn = skillLongCoolDownEnd.get(moveId);
            if (currentTurn < coolDownEndTurn) {
                // 正在长冷却状态中，不记录使用次数
                return;
            }
        }
        
        // 获取当前使用次数并增加
        int currentUses = skillUses.getOrDefault(moveId, 0) + 1;
        skillUses.put(moveId, currentUses);
        skillLastUseTurn.put(moveId, currentTurn);
        
        // 当达到单招式最大使用次数3时，设置长冷却状态
        if (currentUses >= SINGLE_SKILL_MAX_USES) {
            int coolDownEndTurn = currentTurn + SINGLE_SKILL_LONG_COOL_DOWN;
            skillLongCoolDownEnd.put(moveId, coolDownEndTurn);
        }
    }
    
    /**
     * 重置战斗中的增益减益招式使用次数
     */
    public void resetBuffMalusUse(UUID battleId) {
        // Drops all tracking for the battle. A later record or evaluation recreates empty maps for
        // it.
        buffMalusSkillUses.remove(battleId);
        buffMalusSkillLastUseTurn.remove(battleId);
        buffMalusSkillLongCoolDownEnd.remove(battleId);
    }
    
    /**
     * For a forced continuation the response carries only the move id. Otherwise the slot comes
     * from resolveTargetPnx, which may itself return null so the move is sent without a target.
     */
    protected ShowdownActionResponse buildMoveActionResponse(ActiveBattlePokemon user, InBattleMove move, Targetable chosenTarget) {
        if (shouldSuppressExplicitTargeting(user, move)) {
            // Forced continuation: submit the move without an explicit target.
            return new MoveActionResponse(move.id, null, null);
        }

        return new MoveActionResponse(move.id, resolveTargetPnx(user, move, chosenTarget), null);
    }

    /**
     * Returns the list a target may be chosen from, or null when the move goes without one. That
     * covers forced continuations, moves TypeChart cannot resolve, and implicit target kinds.
     * Boss-specific targeting replaces the move's own target list only when the target kind is
     * known and BossAsymmetricTargeting.shouldUseBossTargeting agrees.
     */
    protected List<Targetable> resolveExplicitTargets(ActiveBattlePokemon user, InBattleMove move) {
        if (user == null || move == null) {
            return null;
        }

        if (shouldSuppressExplicitTargeting(user, move)) {
            return null;
        }

        Move moveObj = TypeChart.getMove(move);
        if (moveObj == null) {
            return null;
        }

        MoveTemplate moveTemplate = moveObj.getTemplate();
        MoveTarget moveTarget = moveTemplate != null ? moveTemplate.getTarget() : null;

        // Do NOT resend explicit targeting for self/side/all/adjacent style moves.
        if (isImplicitTargetType(moveTarget)) {
            return null;
        }

        if (moveTarget != null && BossAsymmetricTargeting.shouldUseBossTargeting(user)) {
            return BossAsymmetricTargeting.targetList(user, moveTarget);
        }

        return move.getTargets(user);
    }

    /**
     * Returns a slot id only after layered checks. Each failed check falls back to null instead of
     * throwing, and a null result means the move is submitted without an explicit slot.
     */
    protected String resolveTargetPnx(ActiveBattlePokemon user, InBattleMove move, Targetable chosenTarget) {
        if (user == null || move == null) {
            return null;
        }

        if (shouldSuppressExplicitTargeting(user, move)) {
            return null;
        }

        Move moveObj = TypeChart.getMove(move);
        if (moveObj == null) {
            return null;
        }

        MoveTemplate moveTemplate = moveObj.getTemplate();
        MoveTarget moveTarget = moveTemplate != null ? moveTemplate.getTarget() : null;
        if (isImplicitTargetType(moveTarget)) {
            return null;
        }

        // Only an active slot can be written as a target; any other Targetable kind yields null.
        if (!(chosenTarget instanceof ActiveBattlePokemon chosen)) {
            return null;
        }

        // 第一层：chosenTarget 本身必须存活且本方仍在 active 中，否则不允许写 pnx。
        if (!isLegalAliveTarget(chosen)) {
            return null;
        }

        // 第二层：即使 chosen 看起来存活，也必须属于“当前按本方权限仍可选的合法目标列表”。
        List<Targetable> rawTargets = resolveExplicitTargets(user, move);
        if (rawTargets == null || rawTargets.isEmpty()) {
            return null;
        }

        // The candidate list is filtered with the same legality test as the chosen slot. A stale
        // entry in the list therefore cannot help a dead chosen slot pass the membership check
        // below.
        List<ActiveBattlePokemon> activeLegalTargets = rawTargets.stream()
            .filter(ActiveBattlePokemon.class::isInstance)
            .map(ActiveBattlePokemon.class::cast)
            .filter(this::isLegalAliveTarget)
            .collect(Collectors.toList());

        if (activeLegalTargets.isEmpty()) {
            return null;
        }

        // A self-target with exactly one legal candidate is sent with no slot, instead of naming
        // the user.
        boolean sameAsUser = sameTarget(chosen, user);
        if (sameAsUser && activeLegalTargets.size() == 1) {
            return null;
        }

        // Membership uses sameTarget, so the chosen slot matches by Pokémon UUID even when it is a
        // different object from the list entry.
        boolean legal = activeLegalTargets.stream().anyMatch(it -> sameTarget(it, chosen));
        if (!legal) {
            return null;
        }

        // Prefers the slot's own PNX and falls back to the actor's Showdown id. Blank strings are
        // treated like null.
        String actualPnx = chosen.getPNX();
        if (actualPnx != null && !actualPnx.isBlank()) {
            return actualPnx;
        }

        String actorShowdownId = chosen.getActorShowdownId();
        return actorShowdownId != null && !actorShowdownId.isBlank() ? actorShowdownId : null;
    }

    /**
     * Tests identity first, then matching battle-Pokémon UUIDs, then equal PNX strings. Two slots
     * with no UUID match and a null PNX are treated as different.
     */
    private boolean sameTarget(ActiveBattlePokemon a, ActiveBattlePokemon b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }

        BattlePokemon aBp = a.getBattlePokemon();
        BattlePokemon bBp = b.getBattlePokemon();
        if (aBp != null && bBp != null && aBp.getUuid() != null && aBp.getUuid().equals(bBp.getUuid())) {
            return true;
        }

        String aPnx = a.getPNX();
        String bPnx = b.getPNX();
        return aPnx != null && aPnx.equals(bPnx);
    }

    /**
     * Lists the move target kinds for which no slot is written: self, side, team, spread, scripted
     * and randomNormal. A null kind returns false, so a move with an unknown target kind still
     * goes through the explicit-target checks.
     */
    protected boolean isImplicitTargetType(MoveTarget moveTarget) {
        if (moveTarget == null) {
            return false;
        }

        return switch (moveTarget) {
            case self,
                 all,
                 allySide,
                 foeSide,
                 allyTeam,
                 allies,
                 allAdjacent,
                 allAdjacentFoes,
                 scripted,
                 randomNormal -> true;
            default -> false;
        };
    }

    /**
     * Single hook for the forced-continuation test, shared by response building and both target
     * resolvers.
     */
    protected boolean shouldSuppressExplicitTargeting(ActiveBattlePokemon user, InBattleMove move) {
        return isForcedContinuationRequestWithoutExplicitTarget(user, move);
    }

    /**
     * Detects a request for this user's lane that offers exactly one move, whose id matches the
     * submitted move and whose target is null or blank. Ids are compared trimmed and lower-cased,
     * so "Thrash " and "thrash" match. The request is read by reflection, so any missing property
     * simply makes the test false.
     */
    private boolean isForcedContinuationRequestWithoutExplicitTarget(ActiveBattlePokemon user, InBattleMove move) {
        if (user == null || move == null || move.id == null) {
            return false;
        }

        Object ownActiveRequest = getOwnActiveRequest(user);
        if (ownActiveRequest == null) {
            return false;
        }

        List<?> moves = reflectListProperty(ownActiveRequest, "getMoves", "moves");
        if (moves == null || moves.size() != 1) {
            return false;
        }

        Object requestMove = moves.get(0);
        if (requestMove == null) {
            return false;
        }

        String requestMoveId = normalizeMoveId(asString(reflectProperty(requestMove, "getId", "id")));
        String currentMoveId = normalizeMoveId(move.id);
        if (requestMoveId == null || currentMoveId == null || !requestMoveId.equals(currentMoveId)) {
            return false;
        }

        String requestTarget = asString(reflectProperty(requestMove, "getTarget", "target"));
        return requestTarget == null || requestTarget.isBlank();
    }

    /**
     * Picks this user's entry from the request's active list using the lane letter in its PNX. If
     * the lane is unresolved or out of range, a one-entry list is still used; anything else gives
     * null. An exception from getRequest counts as no request.
     */
    private Object getOwnActiveRequest(ActiveBattlePokemon user) {
        if (user == null || user.getActor() == null) {
            return null;
        }

        Object request;
        try {
            request = user.getActor().getRequest();
        } catch (Exception ignored) {
            return null;
        }
        if (request == null) {
            return null;
        }

        List<?> activeList = reflectListProperty(request, "getActive", "active");
        if (activeList == null || activeList.isEmpty()) {
            return null;
        }

        int laneIndex = resolveLaneIndex(user);
        if (laneIndex >= 0 && laneIndex < activeList.size()) {
            return activeList.get(laneIndex);
        }
        if (activeList.size() == 1) {
            return activeList.get(0);
        }
        return null;
    }

    /**
     * Reads the third PNX character as a lane letter, so "p1a" gives 0 and "p2b" gives 1. Strings
     * shorter than three characters, or a non-letter in that position, give -1.
     */
    private int resolveLaneIndex(ActiveBattlePokemon user) {
        if (user == null) {
            return -1;
        }
        String pnx = user.getPNX();
        if (pnx == null || pnx.length() < 3) {
            return -1;
        }
        char c = Character.toLowerCase(pnx.charAt(2));
        if (c >= 'a' && c <= 'z') {
            return c - 'a';
        }
        return -1;
    }

    /**
     * Returns the property only when it is a List. Any other type, including null, gives null.
     */
    private List<?> reflectListProperty(Object instance, String getterName, String fieldName) {
        Object value = reflectProperty(instance, getterName, fieldName);
        if (value instanceof List<?> list) {
            return list;
        }
        return null;
    }

    /**
     * Tries the getter first and the field second. Any reflection failure at either step is
     * swallowed, so callers see null for a missing or unreadable property.
     */
    private Object reflectProperty(Object instance, String getterName, String fieldName) {
        if (instance == null) {
            return null;
        }
        try {
            Method method = findNoArgMethod(instance.getClass(), getterName);
            if (method != null) {
                // setAccessible lets non-public getters be invoked. If the runtime refuses, the
                // catch moves on to the field fallback.
                method.setAccessible(true);
                return method.invoke(instance);
            }
        } catch (Exception ignored) {
        }

        try {
            Field field = findField(instance.getClass(), fieldName);
            if (field != null) {
                field.setAccessible(true);
                return field.get(instance);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Walks declared methods from the class up through its superclasses, so private and protected
     * getters are found. The public getMethod lookup runs afterwards and can also reach methods
     * declared on interfaces.
     */
    private Method findNoArgMethod(Class<?> type, String name) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            for (Method method : current.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == 0) {
                    return method;
                }
            }
        }
        try {
            return type.getMethod(name);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Returns the first field with this name found walking up the superclass chain, so a subclass
     * field shadows a parent's.
     */
    private Field findField(Class<?> type, String name) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            try {
                return current.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    private String asString(Object value) {
        // String.valueOf keeps non-string ids usable, while null stays null instead of becoming
        // the text "null".
        return value == null ? null : String.valueOf(value);
    }

    /**
     * Returns the id trimmed and lower-cased. A blank id becomes null, so it can never match.
     */
    private String normalizeMoveId(String raw) {
        if (raw == null) {
            return null;
        }
        String normalized = raw.trim().toLowerCase(Locale.ROOT);
        return normalized.isEmpty() ? null : normalized;
    }
    
    /**
     * 评估招式
     */
    public double evalMoveSmart(BattlePokemon from, BattlePokemon to, InBattleMove move, UUID battleId, int currentTurn, Map<UUID, Deque<String>> moveHistory) {
        // Returns a 0–1 score, where 0 means the move should not be picked. The gates below run
        // before any scoring, and the first one that fails returns 0 at once.
        if (from == null || move == null) {
            return 0.0;
        }
        
        String moveId = move.getId();
        Move moveObj = TypeChart.getMove(move);
        if (moveObj == null) {
            return 0.0;
        }
        
        // The category chosen here decides which gates apply and which evaluate method produces
        // the base score.
        MoveType mt = MoveType.of(moveObj);

        // 单打自增益招式（套壳/绕圈圈/保护/磨刀等）天然只该指向自己。
        // 即便AI在请求里没有补出pnx，我们也要在评分层就把目标收敛到from自身，
        // 这样后面队友判定、目标类型判定、招式价值评估都会站在“对自己用”的语义上走。
        if (isSingleMode() && to == null && BossAICommonUtils.isSingleSelfTargetMove(mt, moveId)) {
            to = from;
        }

        // 验证目标关系的合法性
        if (to != null && isSingleMode() && BossAICommonUtils.isTeammateSingleMode(from, to)) {
            return 0.0; // 单打模式不应该出现队友
        }
        
        // 双打模式下验证招式目标类型
        if (to != null && !isSingleMode()) {
            // The ally test compares side objects by reference. In doubles only BUFF, HEAL and
            // CURE moves are allowed on an ally; every other category returns 0.
            BattleSide fromSide = from.getActor().getSide();
            BattleSide toSide = to.getActor().getSide();
            boolean isAlly = (fromSide == toSide);
            
            if (isAlly) {
                // 对于队友，只允许增益、治疗、洗状态等正向招式
                boolean allowed = switch (mt) {
                    case BUFF, HEAL, CURE -> true;
                    case DAMAGE, MALUS, STATUS -> false;
                    default -> false;
                };
                
                if (!allowed) {
                    return 0.0;
                }
            }
        }
        
        // 获取招式基础倾向性因子 - 这将筛选出大部分不推荐的招式
        // 如果目标为null，尝试使用自己作为目标评估（用于自身增益/治疗招式）
        BattlePokemon evalTarget = (to != null) ? to : from;
        // A negative factor is clamped to 0 and rejects the move. The factor later multiplies the
        // base score, so a factor of 0.5 halves it before the bonuses are added.
        double moveSpecificFactor = Math.max(0.0, MoveType.eval(from, evalTarget, moveId));
        if (moveSpecificFactor <= 0) {
            return 0.0; // 如果倾向性因子为0，直接返回0，不再评估
        }
        
        // --- 增益/减益招式使用次数限制检查 ---
        boolean isScoreHalved = false;
        boolean isSkillForbidden = false; // 标记技能是否被完全禁止
        
        // Cooldown state is read only for BUFF and MALUS moves. These maps get values only from
        // recordBuffMalusUse, so the checks below trigger only for uses recorded there.
        if (mt == MoveType.BUFF || mt == MoveType.MALUS) {
            // 确保映射表已初始化
            buffMalusSkillLongCoolDownEnd.computeIfAbsent(battleId, k -> new ConcurrentHashMap<>());
            buffMalusSkillUses.computeIfAbsent(battleId, k -> new ConcurrentHashMap<>());
            buffMalusSkillLastUseTurn.computeIfAbsent(battleId, k -> new ConcurrentHashMap<>());
            
            Map<String, Integer> skillLongCoolDownEnd = buffMalusSkillLongCoolDownEnd.get(battleId);
            Map<String, Integer> skillUses = buffMalusSkillUses.get(battleId);
            Map<String, Integer> skillLastUseTurn = buffMalusSkillLastUseTurn.get(battleId);
            
            // 检查招式是否正在长冷却状态中
            if (skillLongCoolDownEnd.containsKey(moveId)) {
                int coolDownEndTurn = skillLongCoolDownEnd.get(moveId);
                if (currentTurn < coolDownEndTurn) {
                    // 正在长冷却状态中，完全禁止使用
                    isSkillForbidden = true;
                }
            }
            
            // 如果技能未被禁止，检查其他限制
            if (!isSkillForbidden) {
                // 检查总使用次数
                int currentUses = skillUses.getOrDefault(moveId, 0);
                Integer lastUseTurn = skillLastUseTurn.get(moveId);
                
                // 检查短冷却
                if (lastUseTurn != null) {
                    // Example: with the last recorded use at turn 7, turn 8 (gap 1) is forbidden
                    // and turn 9 (gap 2) is halved. From turn 10 the move is unpenalized unless
                    // its use count has reached 3.
                    int turnDiff = currentTurn - lastUseTurn;
                    
                    if (turnDiff == SINGLE_SKILL_SHORT_COOL_DOWN) {
                        // 上一回合刚用过，禁止连续使用
                        isSkillForbidden = true;
                    } else if (turnDiff == SINGLE_SKILL_SHORT_COOL_DOWN + 1) {
                        // 隔一回合再用，招式分数减半
                        isScoreHalved = true;
                    }
                }
                
                // 如果达到最大使用次数，招式分数减半
                if (currentUses >= SINGLE_SKILL_MAX_USES) {
                    // Uses stay counted after a long cooldown ends. A move that hit the cap
                    // therefore keeps its halved score until resetBuffMalusUse clears the battle.
                    isScoreHalved = true;
                }
            }
        }
        
        // 如果技能被禁止，直接返回0
        if (isSkillForbidden) {
            return 0.0;
        }
        
        // --- 区域伤害特殊处理 ---
        boolean isAreaDamageMove = false;
        MoveTemplate moveTemplate = moveObj.getTemplate();
        MoveTarget moveTarget = moveTemplate != null ? moveTemplate.getTarget() : null;
        
        // 检查是否为区域伤害招式（支持全屏招式与扇形/面板招式）
        Set<MoveTarget> areaTargets = new HashSet<>();
        areaTargets.add(MoveTarget.allAdjacent);     // 相邻的全体宝可梦（含己方与敌方）
        areaTargets.add(MoveTarget.allAdjacentFoes); // 如地震 - all adjacent foes
        areaTargets.add(MoveTarget.foeSide);         // 对方场地 - 敌方全屏稳妥
        areaTargets.add(MoveTarget.all);             // 全场（双方全体）
        
        if (moveTarget != null && areaTargets.contains(moveTarget)) {
            isAreaDamageMove = true;
            // 区域伤害招式不需要特定目标，使用获取主要敌方目标的方法
            if (to == null) {
                // The target may still be null if no enemy is legal. The area flag then lets
                // scoring continue with a null target.
                to = getPrimaryEnemyTarget(from);
            }
        }
        
        // --- 环境上下文分析 ---
        double fromHpRatio = (double) from.getHealth() / Math.max(1, from.getMaxHealth());
        boolean fromHasMajorStatus = BattleEffects.Pokemon.Status.any(from);
        boolean toHasMajorStatus = to != null && BattleEffects.Pokemon.Status.any(to);

        // Rejects a buff with no stage room left on its boosted stats, and a malus with nothing
        // left to lower or no target at all.
        if (mt == MoveType.BUFF && isBuffMoveAtCap(from, to, moveId)) {
            return 0.0;
        }

        if (mt == MoveType.MALUS && (to == null || isMalusMoveAtFloor(to, from, moveId))) {
            return 0.0;
        }

        // A major-status move whose desired status is known is rejected when the target already
        // has any major status, whichever it is.
        if (mt == MoveType.STATUS && to != null && BossAICommonUtils.isMajorStatusMove(moveId)) {
            String desired = BossAICommonUtils.getDesiredMajorStatusId(moveId);
            String current = BossAICommonUtils.getMajorStatusId(to);
            if (desired != null && current != null) {
                return 0.0;
            }
        }

        // Heals are rejected at or above the heal threshold, except rest while statused below 70%
        // HP; rest without a status also needs HP at or below 55%. For example, with a threshold
        // of 0.5, a burned user at 60% may rest but an unstatused one at 60% may not.
        if (mt == MoveType.HEAL) {
            boolean allowRestDueToStatus = "rest".equals(moveId) && fromHasMajorStatus && fromHpRatio < 0.7;
            if (fromHpRatio >= getHealThreshold() && !allowRestDueToStatus) {
                return 0.0;
            }
            if ("rest".equals(moveId) && !fromHasMajorStatus && fromHpRatio > 0.55) {
                return 0.0;
            }
        }

        // === 处理无目标情况 ===
        // 如果没有有效目标且不是全屏/场地招式，给一个基础分数
        if (to == null && !isAreaDamageMove) {
            // Fixed fallback scores for when no target was found, still scaled by the move factor
            // and clamped. In singles, self heals, cures and buffs get 0 here, and non-self status
            // moves get 0 in either mode.
            double noTargetBase = switch (mt) {
                case DAMAGE -> 0.3; // 不再鼓励向空气攻击
                case HEAL, CURE -> isSingleMode() ? 0.0 : 0.6; // 单打不鼓励自疗/洗状态
                case BUFF -> isSingleMode() ? 0.0 : 0.6; // 单打不鼓励自加buff
                case MALUS -> 0.3;
                case STATUS -> BossAICommonUtils.isSelfStatusMove(moveId) ? 0.35 : 0.0;
                default -> 0.3;
            };
            double noTargetScore = noTargetBase;
            noTargetScore *= moveSpecificFactor;
            return Math.max(0.0, Math.min(1.0, noTargetScore));
        }
        
        // === 核心评分计算 ===
        
        // 1. 基础属性参数
        ElementalType moveType = moveObj.getType();

        // 2. 属性克制检查
        double typeEffectiveness = to != null ? TypeChart.getEffectiveness(moveType, to) : 1.0;
        
        // 4. 技能多样性计算
        double diversityBonus = getSkillDiversityBonus(moveId, battleId, moveHistory);

        // 5. 克制优势加成
        double seBonus = (mt == MoveType.DAMAGE && typeEffectiveness >= 2.0) ? getSuperEffectiveBonus() : 0.0;
        
        // 6. 基础分数计算（根据招式类型分发评估）
        double moveScore = switch (mt) {
            case HEAL -> evaluateHealMove(from, to, fromHpRatio, fromHasMajorStatus, move, battleId);
            case CURE -> evaluateCureMove(from, to);
            case BUFF -> evaluateBuffMove(from, to, fromHpRatio, move);
            case DAMAGE -> evaluateDamageMove(from, to, move, typeEffectiveness);
            case STATUS -> evaluateStatusMove(from, to, move, toHasMajorStatus);
            case MALUS -> evaluateMalusMove(from, to, move);
            default -> BossAICommonConstants.RNG.nextDouble() * 0.15;
        };
        
        double baseScore = moveScore; // 0~1 范围的基础分，保持非线性结构不被线性缩放影响
        // 基础分如果是0（例如属性无效或明显劣/无目标），直接返回0，避免被其他加成“洗白”
        if (baseScore <= 0.0) {
            return 0.0;
        }

        // Endgame means at most one legal enemy slot remains, counted with the same test used for
        // targeting. A count of zero also counts as endgame.
        int aliveEnemyCount = countAliveOpponents(from);
        boolean hardEndgame = aliveEnemyCount <= 1;
        double endgameAdjustment = 0.0;
        // Finishing decisions use the target's HP when it is an opponent, otherwise the primary
        // enemy's. With no enemy the ratio defaults to full HP, so no low-HP branch fires.
        BattlePokemon primaryEnemy = (to != null && !BossAICommonUtils.isTeammate(from, to))
            ? to
            : getPrimaryEnemyTarget(from);
        double enemyHpRatio = primaryEnemy != null
            ? (double) primaryEnemy.getHealth() / Math.max(1, primaryEnemy.getMaxHealth())
            : 1.0;

        // Damage moves gain for predicted kills: a ratio of at least 1 adds 0.28 in the endgame or
        // 0.18 otherwise, and a ratio of at least 0.8 adds 0.14 or 0.08. They gain 0.10 more in
        // the endgame against an enemy at or below 25%. In that same finishing window, non-damage
        // moves instead lose 0.30 (heal) or 0.24 (buff, status, malus).
        if (mt == MoveType.DAMAGE && to != null) {
            double predictedDamageRatio = estimateDamageRatio(from, to, move);
            if (predictedDamageRatio >= 1.0) {
                endgameAdjustment += hardEndgame ? 0.28 : 0.18;
            } else if (predictedDamageRatio >= 0.8) {
                endgameAdjustment += hardEndgame ? 0.14 : 0.08;
            }
            if (hardEndgame && enemyHpRatio <= 0.25) {
                endgameAdjustment += 0.10;
            }
        } else if (hardEndgame && enemyHpRatio <= 0.25) {
            switch (mt) {
                case HEAL -> endgameAdjustment -= 0.30;
                case BUFF, STATUS, MALUS -> endgameAdjustment -= 0.24;
                default -> { }
            }
        }

        // 8. 最终分数计算
        double finalScore = baseScore * moveSpecificFactor;  // 应用招式特异性倾向
        
        // 加上多样性、属性优势与残局修正（直接叠加）
        finalScore += diversityBonus;
        // Example: a base of 0.6 × factor 0.8 gives 0.48. Adding a diversity bonus of 0.05, a
        // super-effective bonus of 0.1 and an endgame bonus of 0.18 gives 0.81. Singles adds 0.1
        // for 0.91, and a halving flag would then give 0.455.
        finalScore += seBonus;
        finalScore += endgameAdjustment;
        
        // 单打模式下所有招式统一加成
        if (isSingleMode()) {
            finalScore += 0.1;
        }
        
        // 攻击性招式若属性无效（倍率为0），强制为0分；其他状态与增减益仍可使用
        if (typeEffectiveness <= 0.0 && mt == MoveType.DAMAGE) {
            finalScore = 0.0;
        }
        
        // 应用分数减半机制（如果需要）
        if (isScoreHalved && finalScore > 0.0) {
            // Halving comes after all the additive bonuses, so it halves them as well. Clamping to
            // [0, 1] is the last step.
            finalScore *= 0.5;
        }
        
        // 9. 确保分数在合理范围内
        return Math.max(0.0, Math.min(1.0, finalScore));
    }
    
    /**
     * 评估伤害招式
     */
    public double evaluateDamageMove(BattlePokemon from, BattlePokemon to, InBattleMove move, double typeEffectiveness) {
        // No target, an ally target or an immune type scores 0, matching the zero override applied
        // in evalMoveSmart.
        if (to == null || BossAICommonUtils.isTeammate(from, to) || typeEffectiveness <= 0) {
            return 0.0;
        }
        
        double damage = PokemonMath.expectedDamage(from, to, move);
        double targetHpRatio = (double) to.getHealth() / Math.max(1, to.getMaxHealth());
        // The ratio is taken against current HP and capped at 1.25, so overkill beyond 125% earns
        // nothing more. For example, 150 damage into 100 HP counts as 1.25 × 0.64 = 0.80.
        double damageRatio = Math.min(1.25, damage / Math.max(1, to.getHealth()));  // 上限1.25
        double atkSpAValue = BossAICommonUtils.getAtkSpAValue(from, move);
        
        // The one-shot bonus is 0.36 in singles and 0.26 in doubles. The finishing bonus adds 0.24
        // at or below 25% HP, and type multipliers of at least 4, at least 2, or at most 0.5 add
        // 0.32, 0.24 or -0.22.
        double oneShotBonus = damageRatio >= getOneShotThreshold() ? (isSingleMode() ? 0.36 : 0.26) : 0.0;
        double finishBonus = targetHpRatio <= 0.25 ? 0.24 : 0.0;
        double typeBonus = 0.0;
        if (typeEffectiveness >= 4.0) {
            typeBonus = 0.32;
        } else if (typeEffectiveness >= 2.0) {
            typeBonus = 0.24;
        } else if (typeEffectiveness <= 0.5) {
            typeBonus = -0.22;
        }

        // Example: ratio 0.5, atk/spa value 0.5, a neutral type and bias 0 give 0.32 + 0.04 =
        // 0.36. A 4× hit with ratio 1.0 in singles with a threshold of 1.0 gives 0.64 + 0.04 +
        // 0.36 + 0.32 = 1.36, clamped to 1.
        double score = damageRatio * 0.64
            + atkSpAValue * 0.08
            + oneShotBonus
            + finishBonus
            + typeBonus
            + getMoveBias() * 0.05;
        
        return Math.max(0.0, Math.min(1.0, score));
    }
    
    /**
     * 评估治疗招式
     */
    public double evaluateHealMove(BattlePokemon from, BattlePokemon to, double fromHpRatio, boolean fromHasStatus, InBattleMove move, UUID battleId) {
        // Repeats the heal-threshold and rest gates from evalMoveSmart, so this method rejects the
        // same cases when called on its own.
        if (fromHpRatio >= getHealThreshold() && !("rest".equals(move.getId()) && fromHasStatus && fromHpRatio < 0.7)) {
            return 0.0;
        }
        if ("rest".equals(move.getId()) && !fromHasStatus && fromHpRatio > 0.55) {
            return 0.0;
        }
        // In singles only a self-target counts. In doubles the target must pass isTeammate, and
        // whether the user itself passes depends on that helper.
        if (isSingleMode()) {
            if (to == null || !from.getUuid().equals(to.getUuid())) {
                return 0.0;
            }
        } else {
            if (to == null || !BossAICommonUtils.isTeammate(from, to)) {
                return 0.0;
            }
        }
        
        BattlePokemon enemy = getPrimaryEnemyTarget(from);
        // Without an enemy, incoming damage is assumed to be 0.45.
        double incomingRatio = enemy != null ? BossAICommonUtils.estimateIncomingDamageRatio(enemy, from) : 0.45;
        double healFraction = BossAICommonUtils.estimateHealFraction(move.getId(), fromHpRatio);
        double postHealHpRatio = Math.min(1.0, fromHpRatio + healFraction);
        // A heal counts as escaping a likely knockout when post-heal HP beats the incoming ratio
        // by more than 0.05. At 30% HP, healing 50% against 0.6 incoming gives 0.8 > 0.65 and
        // earns +0.22; against 0.8 incoming it fails and costs -0.18.
        boolean escapesLikelyKO = postHealHpRatio > incomingRatio + 0.05;
        double urgency = 1.0 - fromHpRatio;
        double statusBonus = "rest".equals(move.getId()) && fromHasStatus ? 0.20 : 0.0;
        double delayedPenalty = BossAICommonUtils.isDelayedHeal(move.getId()) ? 0.14 : 0.0;
        double escapeBonus = escapesLikelyKO ? 0.22 : -0.18;
        
        // 斩杀窗口检查：如果目标接近死亡，治疗招式分数应该降低
        double finishPenalty = 0.0;
        if (enemy != null) {
            double enemyHpRatio = (double) enemy.getHealth() / Math.max(1, enemy.getMaxHealth());
            if (enemyHpRatio <= 0.25) { // 目标HP低于25%视为可斩杀
                finishPenalty = 0.28; // 降低治疗招式分数
            }
        }
        // 自身有持续伤害效果时不使用睡觉
        if("rest".equals(move.getId()) && BossAICommonUtils.hasPersistentDamageEffect(from)){
            return 0.0;
        }
        // Example: at 30% HP, with incoming 0.6, no status, an immediate heal that escapes, and
        // the enemy above 25%, the score is 0.378 + 0.12 + 0.22 = 0.718.
        double score = urgency * 0.54 + Math.min(1.0, incomingRatio) * 0.20 + statusBonus + escapeBonus - delayedPenalty - finishPenalty;
        return Math.max(0.0, Math.min(1.0, score));
    }
    
    /**
     * 评估解除异常状态招式
     */
    public double evaluateCureMove(BattlePokemon from, BattlePokemon to) {
        // Uses the same target rules as the heal and buff evaluators: a self-target in singles, an
        // isTeammate target in doubles.
        if (isSingleMode()) {
            if (to == null || !from.getUuid().equals(to.getUuid())) {
                return 0.0;
            }
        } else {
            if (to == null || !BossAICommonUtils.isTeammate(from, to)) {
                return 0.0;
            }
        }
        
        // With no major status there is nothing to cure, so the move scores 0.
        String majorStatus = BossAICommonUtils.getMajorStatusId(to);
        if (majorStatus == null) {
            return 0.0;
        }
        
        // Bad poison, sleep and freeze rank highest, then burn and paralysis, then poison, and
        // unknown ids get 0.55. The result is scaled by the status bias, so a burn with a bias of
        // 1.2 gives 0.9.
        double baseSeverity = switch (majorStatus) {
            case "tox", "slp", "frz" -> 0.95;
            case "brn", "par" -> 0.75;
            case "psn" -> 0.65;
            default -> 0.55;
        };
        
        return Math.max(0.0, Math.min(1.0, baseSeverity * getStatusMoveBias()));
    }
    
    /**
     * 评估增益招式
     */
    public double evaluateBuffMove(BattlePokemon from, BattlePokemon to, double fromHpRatio, InBattleMove move) {
        if (isSingleMode()) {
            if (to == null || !from.getUuid().equals(to.getUuid())) {
                return 0.0;
            }
        } else {
            if (to == null || !BossAICommonUtils.isTeammate(from, to)) {
                return 0.0;
            }
        }
        
        BattlePokemon enemy = getPrimaryEnemyTarget(from);
        // Room is the average unused stage fraction across the boosted stats. At 0, no boosted
        // stat has worthwhile room, and the buff scores 0.
        double room = getRemainingBuffValue(from, enemy, move.getId());
        if (room <= 0.0) {
            return 0.0;
        }
        
        // 自增益不看技能属性，保持简单通用加成
        
        double threat = enemy != null ? BossAICommonUtils.estimateIncomingDamageRatio(enemy, from) : 0.5;
        double enemyHpRatio = enemy != null
            ? (double) enemy.getHealth() / Math.max(1, enemy.getMaxHealth())
            : 1.0;
        // The HP weight falls in steps: 1.0 above 75%, 0.82 above 55%, 0.42 above 40%, and 0.12
        // otherwise.
        double hpWeight = fromHpRatio > 0.75 ? 1.0 : fromHpRatio > 0.55 ? 0.82 : fromHpRatio > 0.40 ? 0.42 : 0.12;
        double finishPenalty = enemyHpRatio <= 0.25 ? 0.28 : 0.0;
        double threatPenalty = threat >= 1.0 ? 0.22 : threat >= 0.75 ? 0.10 : 0.0;
        // Example: room 0.5, the user at 80%, a healthy enemy and threat 0.8 give 0.35 + 0.16 -
        // 0.10 = 0.41.
        double score = room * 0.70 + hpWeight * 0.16 - finishPenalty - threatPenalty;
        return Math.max(0.0, Math.min(1.0, score));
    }
    
    /**
     * 评估减益招式
     */
    public double evaluateMalusMove(BattlePokemon from, BattlePokemon to, InBattleMove move) {
        if (to == null || BossAICommonUtils.isTeammate(from, to)) {
            return 0.0;
        }
        
        // Room is the average distance of the lowered stats from -6. A move whose lowered-stat
        // list is empty gets a flat 0.5.
        double room = getRemainingMalusValue(to, from, move.getId());
        if (room <= 0.0) {
            return 0.0;
        }
        
        TargetType targetType = BossAICommonUtils.getTargetType(to, isSingleMode());
        double relevance = BossAICommonUtils.getMalusRelevance(move.getId(), from, to, targetType);
        double threat = BossAICommonUtils.estimateIncomingDamageRatio(to, from);
        double targetHpRatio = (double) to.getHealth() / Math.max(1, to.getMaxHealth());
        double finishPenalty = targetHpRatio <= 0.25 ? 0.2 : 0.0;
        // Example: room 1.0, relevance 0.5, threat 0.5 and a target above 25% give 0.50 + 0.12 +
        // 0.08 = 0.70.
        double score = room * 0.50 + relevance * 0.24 + Math.min(1.0, threat) * 0.16 - finishPenalty;
        return Math.max(0.0, Math.min(1.0, score));
    }
    
    /**
     * 评估状态招式
     */
    public double evaluateStatusMove(BattlePokemon from, BattlePokemon to, InBattleMove move, boolean toHasMajorStatus) {
        String moveId = move.getId();
        // Self-status moves accept a null target or the user itself. Protect-like moves scale with
        // threat and missing HP, substitute rewards HP above half, and any other self move gets a
        // flat 0.26 plus a share of the threat.
        if (BossAICommonUtils.isSelfStatusMove(moveId)) {
            if (to != null && !from.getUuid().equals(to.getUuid())) {
                return 0.0;
            }

            BattlePokemon enemy = getPrimaryEnemyTarget(from);
            double threat = enemy != null ? BossAICommonUtils.estimateIncomingDamageRatio(enemy, from) : 0.5;
            double selfHpRatio = (double) from.getHealth() / Math.max(1, from.getMaxHealth());
            double score;
            if (BossAICommonUtils.isProtectLike(moveId)) {
                // Example: threat 0.9 at 50% HP gives 0.432 + 0.18 = 0.612. Above 72% HP, 0.12 is
                // taken off.
                score = threat * 0.48 + (1.0 - selfHpRatio) * 0.36;
                if (selfHpRatio > 0.72) {
                    score -= 0.12;
                }
            } else if ("substitute".equals(moveId)) {
                score = threat * 0.26 + (selfHpRatio > 0.5 ? 0.18 : 0.0);
            } else {
                score = 0.26 + threat * 0.18;
            }
            return Math.max(0.0, Math.min(1.0, score));
        }

        if (to == null || BossAICommonUtils.isTeammate(from, to)) {
            return 0.0;
        }
        
        Move moveObj = TypeChart.getMove(move);
        // A type immunity, or a status immunity reported by the helper, gives the move a score of
        // 0.
        double effectiveness = TypeChart.getEffectiveness(moveObj.getType(), to);
        if (effectiveness <= 0.0 || BossAICommonUtils.isStatusImmune(to, move.getId(), isSingleMode())) {
            return 0.0;
        }

        String desiredMajorStatus = BossAICommonUtils.getDesiredMajorStatusId(moveId);
        String currentMajorStatus = BossAICommonUtils.getMajorStatusId(to);
        // Major-status moves score 0.24 + 0.54 × utility, with utility cut by 0.28 against targets
        // at or below 25% HP. A target that already carries a major status gives 0.
        if (desiredMajorStatus != null) {
            if (currentMajorStatus != null) {
                return 0.0;
            }
            TargetType targetType = BossAICommonUtils.getTargetType(to, isSingleMode());
            double targetHpRatio = (double) to.getHealth() / Math.max(1, to.getMaxHealth());
            double utility = BossAICommonUtils.getMajorStatusUtility(desiredMajorStatus, from, to, targetType);
            if (targetHpRatio <= 0.25) {
                utility -= 0.28;
            }
            return Math.max(0.0, Math.min(1.0, 0.24 + utility * 0.54));
        }

        // Taunt and yawn score 0 when the target already has that volatile effect.
        if ("taunt".equals(moveId) && BattleEffects.Pokemon.Volatile.taunt(to)) {
            return 0.0;
        }
        if ("yawn".equals(moveId) && BattleEffects.Pokemon.Volatile.yawn(to)) {
            return 0.0;
        }
        
        // Other status moves start at 0.30, gain 0.10 against a target with no volatile effects,
        // and lose 0.18 at or below 25% HP. For example, 0.40 × bias 1.0 = 0.40.
        double score = 0.30;
        if (!BattleEffects.Pokemon.Volatile.any(to)) {
            score += 0.10;
        }

        double targetHpRatio = (double) to.getHealth() / Math.max(1, to.getMaxHealth());
        if (targetHpRatio <= 0.25) {
            score -= 0.18;
        }
        return Math.max(0.0, Math.min(1.0, score * getStatusMoveBias()));
    }
    
    /**
     * 计算技能多样性奖励
     */
    public double getSkillDiversityBonus(String moveId, UUID battleId, 
                                         Map<UUID, Deque<String>> moveHistory) {
        // Singles uses a base of 0.12 and doubles 0.10. Both the base and the weight are passed to
        // the shared helper, which reads this battle's move history.
        double base = isSingleMode() ? 0.12 : 0.10;
        return BossAICommonUtils.getSkillDiversityBonus(moveId, battleId, moveHistory, getSkillDiversityWeight(), base);
    }

    /**
     * True when no boost room is left. The second argument is the enemy used to discount speed and
     * attack boosts.
     */
    private boolean isBuffMoveAtCap(BattlePokemon self, BattlePokemon enemy, String moveId) {
        return getRemainingBuffValue(self, enemy, moveId) <= 0.0;
    }

    private boolean isMalusMoveAtFloor(BattlePokemon target, BattlePokemon self, String moveId) {
        return getRemainingMalusValue(target, self, moveId) <= 0.0;
    }

    private double getRemainingBuffValue(BattlePokemon self, BattlePokemon enemy, String moveId) {
        List<String> stats = BossAICommonUtils.getBoostedStats(moveId);
        if (stats.isEmpty()) {
            // An empty stat list falls back to 1 minus the average boost, clamped at 0. A negative
            // average therefore still yields 1.
            double avg = BattleEffects.Pokemon.Boost.avg(self);
            return Math.max(0.0, 1.0 - Math.max(0.0, avg));
        }

        double total = 0.0;
        for (String stat : stats) {
            int stage = getStage(self, stat);
            if (stage >= 6) {
                continue;
            }
            // Each stat contributes its unused stage fraction: +2 leaves (6-2)/6 ≈ 0.67. Stats
            // already at +6 add nothing but still count in the divisor.
            double room = (6 - stage) / 6.0;
            if ("spe".equals(stat) && enemy != null) {
                int selfSpeed = BossAICommonUtils.getEffectiveStat(self, Stats.SPEED);
                int enemySpeed = BossAICommonUtils.getEffectiveStat(enemy, Stats.SPEED);
                // Speed room shrinks to 35% when the user already outspeeds the enemy by more than
                // 5%. Attack or special attack room shrinks to 40% when outgoing pressure is at
                // least 0.95.
                if (selfSpeed > enemySpeed * 1.05) {
                    room *= 0.35;
                }
            }
            if (("atk".equals(stat) || "spa".equals(stat)) && enemy != null) {
                double pressure = BossAICommonUtils.estimateOutgoingPressure(self, enemy, stat);
                if (pressure >= 0.95) {
                    room *= 0.4;
                }
            }
            total += room;
        }
        return total / stats.size();
    }

    private double getRemainingMalusValue(BattlePokemon target, BattlePokemon self, String moveId) {
        List<String> stats = BossAICommonUtils.getLoweredStats(moveId);
        if (stats.isEmpty()) {
            return 0.5;
        }

        double total = 0.0;
        for (String stat : stats) {
            int stage = getStage(target, stat);
            if (stage <= -6) {
                continue;
            }
            // A stat at -2 leaves (-2+6)/6 ≈ 0.67 room. Speed drops are discounted to 35% when the
            // target is already below 80% of the user's speed.
            double room = (stage + 6) / 6.0;
            if ("spe".equals(stat) && self != null) {
                int selfSpeed = BossAICommonUtils.getEffectiveStat(self, Stats.SPEED);
                int targetSpeed = BossAICommonUtils.getEffectiveStat(target, Stats.SPEED);
                if (targetSpeed < selfSpeed * 0.8) {
                    room *= 0.35;
                }
            }
            total += room;
        }
        return total / stats.size();
    }

    /**
     * Stat ids missing from this switch, such as accuracy, read as stage 0.
     */
    private int getStage(BattlePokemon pkmn, String statId) {
        return switch (statId) {
            case "atk" -> BattleEffects.Pokemon.Boost.atkStage(pkmn);
            case "def" -> BattleEffects.Pokemon.Boost.defStage(pkmn);
            case "spa" -> BattleEffects.Pokemon.Boost.spaStage(pkmn);
            case "spd" -> BattleEffects.Pokemon.Boost.spdStage(pkmn);
            case "spe" -> BattleEffects.Pokemon.Boost.speStage(pkmn);
            case "evasion" -> BattleEffects.Pokemon.Boost.evasionStage(pkmn);
            default -> 0;
        };
    }
    
}
