/*
 * Replaces Cobblemon's move target lists and Showdown-style target locations when the runtime
 * registry says the battle has unequal slot counts per side. Each public entry first runs that
 * asymmetry check, using registry data looked up by Pokémon UUID for the source and every active
 * participant; otherwise it delegates to the MoveTarget or Targetable defaults. Side and order
 * come from the pnx string: its first two characters are the side key and its third letter is the
 * lane. Living members of each side are sorted, and adjacency across sides is decided by
 * overlapping proportional lane ranges, with the foe side mirrored. Reflection helpers read
 * liveness and UUIDs from targets that are not ActiveBattlePokemon.
 */
package com.dalvarex.battle

import com.dalvarex.showdown.patch.runtime.BossAsymmetricRuntimeRegistry
import com.cobblemon.mod.common.battles.ActiveBattlePokemon
import com.cobblemon.mod.common.battles.MoveTarget
import com.cobblemon.mod.common.battles.Targetable
import java.util.UUID
import kotlin.math.abs

/**
 * Targeting rules for Boss vs Boss asymmetric battles.
 *
 * Decides adjacency and cross-lane targeting when the runtime registry reports
 * uneven side slot counts; otherwise defers to the default Cobblemon targeting.
 */
object BossAsymmetricTargeting {

    /**
     * Performs the same check as shouldUseBossTargeting, and each call rescans the registry for
     * the source and every active participant.
     */
    @JvmStatic
    fun isAsymmetric(source: Targetable): Boolean = isRealBossAsymmetricBattle(source)

    @JvmStatic
    fun shouldUseBossTargeting(source: Targetable): Boolean = isRealBossAsymmetricBattle(source)

    @JvmStatic
    fun isSameSide(source: Targetable, other: Targetable): Boolean {
        // Compares the two-character side prefix of each pnx, so "p1a" and "p1c" both give "p1".
        // Cobblemon's isAllied is used only when either pnx is missing or shorter than two
        // characters.
        val sourceKey = sideKey(source)
        val otherKey = sideKey(other)
        if (sourceKey != null && otherKey != null) return sourceKey == otherKey
        return other.isAllied(source)
    }

    /**
     * PNX built from the side key and the target's position among the living members of its side.
     * Example: p2b
     */
    @JvmStatic
    fun compressedPnx(source: Targetable, target: Targetable): String? {
        // A target without a usable pnx returns its raw pnx, which may be null.
        val targetSideKey = sideKey(target) ?: return target.pnx

        // In symmetric battles the real pnx is returned unchanged.
        if (!isAsymmetric(source)) {
            return target.pnx ?: buildPnx(targetSideKey, 0)
        }

        // Position counts only living members. Example: if only p2b and p2c are alive and the
        // target is p2c, it sits at index 1 and the result is "p2b".
        val targetSideMembers = sideMembers(target, allied = true)
        if (targetSideMembers.isEmpty()) {
            return target.pnx ?: buildPnx(targetSideKey, 0)
        }

        // A target not found among the living members of its side keeps its own pnx.
        val targetIndex = targetSideMembers.indexOfFirst { sameTarget(it, target) }
        if (targetIndex < 0) {
            return target.pnx ?: buildPnx(targetSideKey, 0)
        }

        return buildPnx(targetSideKey, targetIndex)
    }

    /**
     * Foes get positive locations and allies get negative ones, 1-based by position among living
     * members. The result is null when either Pokémon is not alive or the target is not found on
     * its side.
     */
    @JvmStatic
    fun showdownTargetLoc(source: Targetable, target: Targetable): Int? {
        if (!isActuallyAlive(source) || !isActuallyAlive(target)) {
            return null
        }

        val sameSide = isSameSide(source, target)
        val mySide = sideMembers(source, allied = true)
        val otherSide = sideMembers(source, allied = false)
        val targetSideMembers = if (sameSide) mySide else otherSide

        val targetIndex = targetSideMembers.indexOfFirst { sameTarget(it, target) }
        if (targetIndex < 0) {
            return null
        }

        // A source on a side of three or more that faces a lone foe always gets location 2,
        // whatever the foe's index.
        if (!sameSide && mySide.size >= 3 && otherSide.size == 1) {
            return 2
        }

        // Here the source is the only member of its side, so targeting itself with three or more
        // foes yields -2.
        if (sameSide && mySide.size == 1 && otherSide.size >= 3) {
            return -2
        }

        // Example: an ally at index 1 yields -2, and a foe at index 0 yields 1.
        val slot = targetIndex + 1
        return if (sameSide) -slot else slot
    }

    @JvmStatic
    fun targetList(source: Targetable, targetType: MoveTarget): List<Targetable>? {
        // Outside boss targeting, the default single-target list from MoveTarget is returned.
        if (!shouldUseBossTargeting(source)) {
            @Suppress("UNCHECKED_CAST")
            return targetType.targetList(source) as List<Targetable>?
        }

        // For single-target types, normal and adjacentFoe use lane adjacency and any reaches every
        // living Pokémon except the source. Spread, side and scripted types return null.
        return when (targetType) {
            MoveTarget.normal -> adjacentFoes(source)
            MoveTarget.any -> allOthers(source)
            MoveTarget.adjacentFoe -> adjacentFoes(source)
            MoveTarget.adjacentAlly -> adjacentAllies(source)
            // The source is appended after its adjacent allies.
            MoveTarget.adjacentAllyOrSelf -> adjacentAllies(source) + source
            MoveTarget.allAdjacent,
            MoveTarget.allAdjacentFoes,
            MoveTarget.all,
            MoveTarget.allySide,
            MoveTarget.allyTeam,
            MoveTarget.allies,
            MoveTarget.foeSide,
            MoveTarget.self,
            MoveTarget.scripted,
            MoveTarget.randomNormal -> null
        }
    }

    @JvmStatic
    fun multiTargetList(source: Targetable, targetType: MoveTarget): List<Targetable>? {
        // Outside boss targeting, the Targetable's own multi-target list is used.
        if (!shouldUseBossTargeting(source)) {
            return source.getMultiTargetList(targetType)
        }

        return when (targetType) {
            MoveTarget.all -> allActive(source)
            MoveTarget.allies -> alliesIncludingSelf(source)
            // Adjacent allies come before adjacent foes.
            MoveTarget.allAdjacent -> adjacentAllies(source) + adjacentFoes(source)
            MoveTarget.allAdjacentFoes -> adjacentFoes(source)
            MoveTarget.foeSide -> foes(source)
            MoveTarget.allySide,
            MoveTarget.allyTeam -> alliesIncludingSelf(source)
            MoveTarget.self -> listOf(source)
            // randomNormal returns every adjacent foe as the candidate pool, not a single pick.
            MoveTarget.randomNormal -> adjacentFoes(source)
            // Any type not listed here gives null.
            MoveTarget.scripted -> listOf(source)
            else -> null
        }
    }

    /**
     * A battle counts as mixed when the runtime registry entry of the source
     * or of any active participant reports uneven side slots.
     */
    private fun isRealBossAsymmetricBattle(source: Targetable): Boolean {
        // The source's own entry is checked first, so the full scan is skipped when it already
        // shows uneven slots.
        val selfData = runtimeData(source)
        if (hasMeaningfulAsymmetricSlots(selfData?.sideSlots())) {
            return true
        }

        // Returns on the first participant whose entry has uneven slots. Participants with no
        // resolvable UUID contribute nothing.
        source.allActivePokemon.forEach { target ->
            val data = runtimeData(target)
            if (hasMeaningfulAsymmetricSlots(data?.sideSlots())) {
                return true
            }
        }

        return false
    }

    /**
     * isAsymmetric() 보정
     * - 1v1이면 false
     * - left=1,right=1 이면 false
     * - left != right 이면 true
     */
    private fun hasMeaningfulAsymmetricSlots(sideSlots: List<Int>?): Boolean {
        // Only the first two side counts are compared. Zero or negative counts are raised to 1, so
        // [0, 1] counts as even while [1, 3] is uneven.
        if (sideSlots == null || sideSlots.size < 2) return false

        val left = sideSlots[0].coerceAtLeast(1)
        val right = sideSlots[1].coerceAtLeast(1)

        return left != right
    }

    /**
     * Yields null without a lookup when no UUID could be resolved.
     */
    private fun runtimeData(target: Targetable) =
        extractRuntimePokemonUuid(target)?.let(BossAsymmetricRuntimeRegistry::get)

    /**
     * UUIDs are tried in this order: effected Pokémon, then battle Pokémon, then getPokemon. The
     * typed path runs first, and reflection follows for other Targetable types or when the typed
     * lookups give null.
     */
    private fun extractRuntimePokemonUuid(target: Targetable): UUID? {
        if (target is ActiveBattlePokemon) {
            val bp = target.battlePokemon
            if (bp != null) {
                // Prefer effectedPokemon UUID
                val effectedUuid = runCatching { bp.effectedPokemon?.uuid }.getOrNull()
                if (effectedUuid != null) return effectedUuid

                // Fallback to battlePokemon UUID
                val battleUuid = runCatching { bp.uuid }.getOrNull()
                if (battleUuid != null) return battleUuid
            }
        }

        // For each object, a no-argument getter is tried first, then a declared field named uuid.
        val battlePokemon = invokeNoArg(target, "getBattlePokemon")
        if (battlePokemon != null) {
            val effectedPokemon = invokeNoArg(battlePokemon, "getEffectedPokemon")
            if (effectedPokemon != null) {
                val effectedUuid =
                    invokeNoArg(effectedPokemon, "getUuid") as? UUID
                        ?: readField(effectedPokemon, "uuid") as? UUID
                if (effectedUuid != null) return effectedUuid
            }

            val battleUuid =
                invokeNoArg(battlePokemon, "getUuid") as? UUID
                    ?: readField(battlePokemon, "uuid") as? UUID
            if (battleUuid != null) return battleUuid
        }

        val pokemon = invokeNoArg(target, "getPokemon")
        if (pokemon != null) {
            val pokemonUuid =
                invokeNoArg(pokemon, "getUuid") as? UUID
                    ?: readField(pokemon, "uuid") as? UUID
            if (pokemonUuid != null) return pokemonUuid
        }

        return null
    }

    private fun isActuallyAlive(target: Targetable): Boolean {
        // A Pokémon is treated as alive only when it has a pnx of at least three characters (side
        // plus lane letter) and a Pokémon present.
        val pnx = target.pnx ?: return false
        if (pnx.length < 3) return false
        if (!target.hasPokemon()) return false

        // For ActiveBattlePokemon, isAlive, positive health, not gone and sent out must all hold.
        // A missing battlePokemon counts as not alive.
        if (target is ActiveBattlePokemon) {
            val bp = target.battlePokemon ?: return false
            return target.isAlive() && bp.health > 0 && !bp.gone && bp.isSentOut
        }

        // For other types each probe is optional, because a missing method or field yields null
        // and is ignored. Only an explicit false, a non-positive number or gone=true rejects the
        // target.
        val targetAlive = invokeBooleanNoArg(target, "isAlive")
        if (targetAlive == false) return false

        val battlePokemon = invokeNoArg(target, "getBattlePokemon")
        if (battlePokemon != null) {
            val hpValue =
                (invokeNumberNoArg(battlePokemon, "getHpValue")
                    ?: readNumberField(battlePokemon, "hpValue"))?.toFloat()
            if (hpValue != null && hpValue <= 0f) return false

            val health =
                (invokeNumberNoArg(battlePokemon, "getHealth")
                    ?: readNumberField(battlePokemon, "health"))?.toFloat()
            if (health != null && health <= 0f) return false

            val gone =
                invokeBooleanNoArg(battlePokemon, "getGone")
                    ?: invokeBooleanNoArg(battlePokemon, "isGone")
                    ?: readBooleanField(battlePokemon, "gone")
            if (gone == true) return false

            val sentOut =
                invokeBooleanNoArg(battlePokemon, "isSentOut")
                    ?: invokeBooleanNoArg(battlePokemon, "getSentOut")
            if (sentOut == false) return false
        }

        return true
    }

    private fun invokeNoArg(instance: Any, methodName: String): Any? = runCatching {
        // Searches public methods, inherited ones included, for the first with this name and no
        // parameters. Any exception, including one thrown by the invoked method, gives null.
        val method = instance.javaClass.methods.firstOrNull {
            it.name == methodName && it.parameterCount == 0
        } ?: return null
        method.isAccessible = true
        method.invoke(instance)
    }.getOrNull()

    private fun invokeBooleanNoArg(instance: Any, methodName: String): Boolean? =
        invokeNoArg(instance, methodName) as? Boolean

    private fun invokeNumberNoArg(instance: Any, methodName: String): Number? =
        invokeNoArg(instance, methodName) as? Number

    private fun readField(instance: Any, fieldName: String): Any? = runCatching {
        // declaredFields covers only the runtime class itself, so a field declared in a superclass
        // is not found.
        val field = instance.javaClass.declaredFields.firstOrNull { it.name == fieldName }
            ?: return null
        field.isAccessible = true
        field.get(instance)
    }.getOrNull()

    private fun readBooleanField(instance: Any, fieldName: String): Boolean? =
        readField(instance, fieldName) as? Boolean

    private fun readNumberField(instance: Any, fieldName: String): Number? =
        readField(instance, fieldName) as? Number

    private fun allActive(source: Targetable): List<Targetable> {
        // Living participants in plain pnx string order, for example p1a, p1b, p2a.
        return source.allActivePokemon
            .filter { isActuallyAlive(it) }
            .sortedBy { it.pnx ?: "" }
    }

    private fun allOthers(source: Targetable): List<Targetable> {
        // Everyone alive on both sides except the source.
        return allActive(source).filterNot { sameTarget(it, source) }
    }

    private fun alliesIncludingSelf(source: Targetable): List<Targetable> {
        return sideMembers(source, allied = true)
    }

    private fun foes(source: Targetable): List<Targetable> {
        return sideMembers(source, allied = false)
    }

    private fun adjacentAllies(source: Targetable): List<Targetable> {
        val allies = sideMembers(source, allied = true)
        val sourceIndex = allies.indexOfFirst { sameTarget(it, source) }
        // A source missing from its living side list yields no adjacent allies.
        if (sourceIndex < 0) return emptyList()

        // With uneven sides where either side has a single member, every ally is adjacent.
        // Otherwise only neighbours one index away count, so source index 1 of 3 reaches indices 0
        // and 2.
        if (shouldCompressSameSideAdjacency(source)) {
            return allies.filterNot { sameTarget(it, source) }
        }

        return allies.filterIndexed { index, target ->
            !sameTarget(target, source) && abs(index - sourceIndex) <= 1
        }
    }

    private fun adjacentFoes(source: Targetable): List<Targetable> {
        val allies = sideMembers(source, allied = true)
        val foes = sideMembers(source, allied = false)
        val sourceIndex = allies.indexOfFirst { sameTarget(it, source) }
        // A source missing from its living side list yields no adjacent foes.
        if (sourceIndex < 0) return emptyList()

        // Foe indices follow the foe side's own sorted order, and crossAdjacent mirrors them
        // against the source's index.
        return foes.filterIndexed { foeIndex, _ ->
            crossAdjacent(
                sourceIndex = sourceIndex,
                sourceCount = allies.size,
                targetIndex = foeIndex,
                targetCount = foes.size
            )
        }
    }

    private fun sideMembers(source: Targetable, allied: Boolean): List<Targetable> {
        // Living members on the source's side, or on the opposite side, ordered by side key, then
        // lane letter, then full pnx. Lane letters outside a..z sort last.
        val allTargets = source.allActivePokemon
            .filter { isActuallyAlive(it) }
            .filter { if (allied) isSameSide(source, it) else !isSameSide(source, it) }

        val raw = allTargets.sortedWith(
            compareBy<Targetable>(
                { sideKey(it) ?: "" },
                { laneIndex(it) },
                { it.pnx ?: "" }
            )
        )

        return normalizeContiguousSlots(raw)
    }

    private fun normalizeContiguousSlots(sortedMembers: List<Targetable>): List<Targetable> {
        return sortedMembers
    }

    /**
     * When the side counts differ and one side has a single member,
     * every other ally counts as adjacent.
     */
    private fun shouldCompressSameSideAdjacency(source: Targetable): Boolean {
        // Example: 1 ally vs 3 foes gives true. 2 vs 2 gives false because the counts are equal,
        // and 2 vs 3 gives false because neither side is single.
        if (!shouldUseBossTargeting(source)) return false

        val allies = sideMembers(source, allied = true).size
        val foes = sideMembers(source, allied = false).size
        if (allies == foes) return false

        return allies == 1 || foes == 1
    }

    /**
     * Proportional adjacency: each side is split into equal lane ranges and
     * two members are adjacent when their ranges overlap. The foe side is mirrored:
     * - source lower lane -> higher foe index
     * - source upper lane -> lower foe index
     */
    private fun crossAdjacent(
        sourceIndex: Int,
        sourceCount: Int,
        targetIndex: Int,
        targetCount: Int
    ): Boolean {
        // Touching bounds count as overlap. Example with 3 allies vs 2 foes: source index 0 spans
        // 0..0.333, foe index 1 mirrors to 0..0.5 (adjacent) and foe index 0 to 0.5..1 (not
        // adjacent). In 2 vs 2, each source reaches both foes because the ranges share the 0.5
        // boundary.
        val sourceRange = laneRange(sourceCount, sourceIndex, mirror = false)
        val targetRange = laneRange(targetCount, targetIndex, mirror = true)
        return sourceRange.second >= targetRange.first && targetRange.second >= sourceRange.first
    }

    private fun laneRange(sideCount: Int, index: Int, mirror: Boolean): Pair<Double, Double> {
        // A single-member side spans the whole 0..1 range, so it overlaps every opposing member.
        if (sideCount <= 1) return 0.0 to 1.0

        val min = index.toDouble() / sideCount.toDouble()
        val max = (index + 1).toDouble() / sideCount.toDouble()

        // Mirroring flips the range, so index 0 of 3 (0..0.333) becomes 0.667..1.
        return if (!mirror) min to max else (1.0 - max) to (1.0 - min)
    }

    private fun sideKey(target: Targetable): String? {
        // Example: "p2b" gives "p2". The result is null when the pnx is shorter than two
        // characters.
        val pnx = target.pnx ?: return null
        return if (pnx.length >= 2) pnx.substring(0, 2) else null
    }

    private fun laneIndex(target: Targetable): Int {
        // Example: "p1c" gives lane 2. A missing pnx, or a third character that is not a lowercase
        // letter, gives Int.MAX_VALUE.
        val pnx = target.pnx ?: return Int.MAX_VALUE
        if (pnx.length < 3) return Int.MAX_VALUE
        val c = pnx[2]
        return if (c in 'a'..'z') c - 'a' else Int.MAX_VALUE
    }

    private fun buildPnx(sideKey: String, index: Int): String {
        // The index is clamped to 0..25 so the lane letter stays within a..z.
        val clamped = index.coerceIn(0, 25)
        val suffix = ('a' + clamped)
        return sideKey + suffix
    }

    private fun sameTarget(a: Targetable, b: Targetable): Boolean {
        // Matches by identity first, then by battle Pokémon UUID when both are
        // ActiveBattlePokemon, then by equal non-null pnx.
        if (a === b) return true
        if (a is ActiveBattlePokemon && b is ActiveBattlePokemon) {
            val aUuid = a.battlePokemon?.uuid
            val bUuid = b.battlePokemon?.uuid
            if (aUuid != null && bUuid != null && aUuid == bUuid) return true
        }
        val aPnx = a.pnx
        val bPnx = b.pnx
        return aPnx != null && bPnx != null && aPnx == bPnx
    }
}
