/*
 * Lets a player pick which Pokémon a chosen move or gimmick move should target in a battle that
 * may use boss-style asymmetric targeting. The static helpers run before the screen opens: they
 * either build a finished response when exactly one living target is possible, or report whether a
 * picker is needed. The screen itself splits the living active Pokémon into foe rows above ally
 * rows and builds one tile per Pokémon. Each tile works out from the BossAsymmetricTargeting lists
 * whether it can be chosen and which pnx it sends back. A click on a selectable tile marks any
 * pending gimmick and hands a MoveActionResponse to BattleGUI.selectAction; the back button
 * returns to BattleMoveSelection.
 */
package com.dalvarex.client.gui.battle

import com.dalvarex.battle.BossAsymmetricTargeting
import com.cobblemon.mod.common.CobblemonSounds
import com.cobblemon.mod.common.api.gui.blitk
import com.cobblemon.mod.common.api.moves.MoveTemplate
import com.cobblemon.mod.common.api.text.bold
import com.cobblemon.mod.common.api.text.font
import com.cobblemon.mod.common.api.text.text
import com.cobblemon.mod.common.battles.InBattleGimmickMove
import com.cobblemon.mod.common.battles.InBattleMove
import com.cobblemon.mod.common.battles.MoveActionResponse
import com.cobblemon.mod.common.battles.MoveTarget
import com.cobblemon.mod.common.battles.ShowdownMoveset
import com.cobblemon.mod.common.battles.Targetable
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.CobblemonResources
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon
import com.cobblemon.mod.common.client.battle.SingleActionRequest
import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.gui.battle.BattleGUI
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleActionSelection
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleBackButton
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleMoveSelection
import com.cobblemon.mod.common.client.render.drawScaledText
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import com.cobblemon.mod.common.pokemon.Gender
import com.cobblemon.mod.common.util.battleLang
import com.cobblemon.mod.common.util.cobblemonResource
import com.cobblemon.mod.common.util.lang

import java.util.UUID

import com.dalvarex.client.gui.battle.BossBattleTargetSelection.Companion.ArrowDirection

import kotlin.jvm.JvmStatic
import kotlin.math.PI
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.sin

import net.minecraft.class_1109
import net.minecraft.class_1144
import net.minecraft.class_310
import net.minecraft.class_332

import org.joml.Quaternionf

/**
 * Screen for picking a move's target. Its y origin comes from method_4502: above 304 it is that
 * value / 2 - 74, otherwise that value - 226. For example, 400 gives 126 and 300 gives 74.
 */
class BossBattleTargetSelection(
    battleGUI: BattleGUI,
    request: SingleActionRequest,
    val move: InBattleMove,
    val gimmickID: String?,
    gimmickMove: InBattleGimmickMove?,
) : BattleActionSelection(
    battleGUI,
    request,
    0,
    if (class_310.method_1551().method_22683().method_4502() > 304) class_310.method_1551().method_22683().method_4502() / 2 - 74 else class_310.method_1551().method_22683().method_4502() - 226,
    100,
    100,
    battleLang("ui.select_move")
) {
    /**
     * Layout sizes in GUI units shared by the screen and its tiles. One row of tiles takes
     * TARGET_HEIGHT + MOVE_VERTICAL_SPACING = 34 vertically, and each tile takes TARGET_WIDTH +
     * MOVE_HORIZONTAL_SPACING = 95 horizontally.
     */
    companion object {
        const val TARGET_WIDTH = 93
        const val TARGET_HEIGHT = 33
        const val MOVE_VERTICAL_SPACING = 1F
        const val MOVE_HORIZONTAL_SPACING = 2F
        const val BACKGROUND_HEIGHT = 148

        /**
         * Which way a tile's hover arrow points. The arrow is placed on the opposite side of the
         * tile so that it points at the tile.
         */
        enum class ArrowDirection {
            UP, DOWN, LEFT, RIGHT
        }

        val underlayTexture = cobblemonResource("textures/gui/battle/selection_underlay.png")
        val targetTileTexture = cobblemonResource("textures/gui/battle/target_select.png")
        val targetTileTextureDisabled = cobblemonResource("textures/gui/battle/target_select_disabled.png")
        val battleRoleUpper = cobblemonResource("textures/gui/battle/battle_info_role.png")
        val battleRoleLower = cobblemonResource("textures/gui/battle/target_select_role.png")
        val battleArrowUp = cobblemonResource("textures/gui/battle/arrow_pointer_up.png")
        val battleArrowDown = cobblemonResource("textures/gui/battle/arrow_pointer_down.png")
        val battleArrowLeft = cobblemonResource("textures/gui/battle/arrow_pointer_left.png")
        val battleArrowRight = cobblemonResource("textures/gui/battle/arrow_pointer_right.png")

        /**
         * Looks up the Gimmick whose id equals gimmickID and adds it to pendingGimmickUsedThisTurn
         * of every pending action request in the current battle. It returns without change when
         * the id is null or matches no Gimmick, and does nothing when there is no battle or a
         * request has no move set.
         */
        @JvmStatic
        fun markPendingGimmickIfNeeded(gimmickID: String?) {
            val gimmick = gimmickID?.let { needle ->
                ShowdownMoveset.Gimmick.values().firstOrNull { it.id == needle }
            } ?: return
            CobblemonClient.battle?.pendingActionRequests?.forEach { request ->
                request.moveSet?.pendingGimmickUsedThisTurn?.add(gimmick)
            }
        }

        /**
         * Two targets count as the same if they are the same object or both have a non-null pnx
         * and the pnx values are equal. Two null pnx values never match.
         */
        private fun sameTarget(a: Targetable, b: Targetable): Boolean {
            if (a === b) return true
            val pnxA = a.pnx
            val pnxB = b.pnx
            return pnxA != null && pnxB != null && pnxA == pnxB
        }

        /**
         * Builds a response without opening the picker when the move can only hit one living
         * Pokémon. It returns null in three cases: BossAsymmetricTargeting gives no explicit list;
         * boss targeting applies to a single-target move type, because that case always goes to
         * the picker; or the number of living explicit targets is not exactly one.
         */
        @JvmStatic
        fun tryBuildForcedSingleTargetResponse(
            request: SingleActionRequest,
            move: InBattleMove,
            gimmickID: String?,
            gimmickMove: InBattleGimmickMove?,
        ): MoveActionResponse? {
            // A gimmick move's target type is used only when both the gimmick id and the gimmick
            // move are present; otherwise the plain move's type is used.
            val targetType = if (gimmickID != null && gimmickMove != null) {
                gimmickMove.target
            } else {
                move.target
            }

            val explicitTargets = BossAsymmetricTargeting.targetList(request.activePokemon, targetType) ?: return null
            // A target with no battlePokemon is treated as 0 HP, so it is dropped along with
            // fainted ones.
            val available = explicitTargets
                .filterIsInstance<ActiveClientBattlePokemon>()
                .filter { (it.battlePokemon?.hpValue ?: 0F) > 0f }

            if (BossAsymmetricTargeting.shouldUseBossTargeting(request.activePokemon) && isSingleExplicitTargetType(targetType)) {
                return null
            }

            if (available.size != 1) {
                return null
            }

            val target = available.first()
            // The compressed pnx wins over the target's own pnx. If neither exists, no response
            // can be built, so the method returns null.
            val targetPnx = BossAsymmetricTargeting.compressedPnx(request.activePokemon, target) ?: target.pnx ?: return null
            return MoveActionResponse(move.id, targetPnx, gimmickID)
        }

        /**
         * Decides whether the target picker must open for this move. With an explicit list, it
         * opens when boss targeting applies to a single-target type and at least one target is
         * alive, or when more than one is alive. It stays closed when exactly one is alive. With
         * no explicit list, or an explicit list with no living targets, it opens only for
         * allAdjacent or allAdjacentFoes moves whose multi-target list is non-empty. For example,
         * a move with two living normal targets opens the picker, while one with a single target
         * closes it and tryBuildForcedSingleTargetResponse answers instead.
         */
        @JvmStatic
        fun shouldOpenTargetSelection(
            request: SingleActionRequest,
            move: InBattleMove,
            gimmickID: String?,
            gimmickMove: InBattleGimmickMove?,
        ): Boolean {
            val targetType = if (gimmickID != null && gimmickMove != null) {
                gimmickMove.target
            } else {
                move.target
            }

            val explicitTargets = BossAsymmetricTargeting.targetList(request.activePokemon, targetType)
            if (explicitTargets != null) {
                val available = explicitTargets
                    .filterIsInstance<ActiveClientBattlePokemon>()
                    .filter { (it.battlePokemon?.hpValue ?: 0F) > 0f }

                if (
                    BossAsymmetricTargeting.shouldUseBossTargeting(request.activePokemon)
                    && isSingleExplicitTargetType(targetType)
                    && available.isNotEmpty()
                ) {
                    return true
                }

                if (available.size > 1) {
                    return true
                }

                if (available.size == 1) {
                    return false
                }
            }

            val multiTargets = BossAsymmetricTargeting.multiTargetList(request.activePokemon, targetType)
            return when (targetType) {
                MoveTarget.allAdjacent,
                MoveTarget.allAdjacentFoes -> !multiTargets.isNullOrEmpty()
                else -> false
            }
        }

        /**
         * Move target types that name exactly one Pokémon. Only these let a tile carry its own
         * response pnx, and every MoveTarget value is listed, so the when is exhaustive.
         */
        private fun isSingleExplicitTargetType(targetType: MoveTarget): Boolean = when (targetType) {
            MoveTarget.normal,
            MoveTarget.adjacentFoe,
            MoveTarget.randomNormal,
            MoveTarget.adjacentAlly,
            MoveTarget.adjacentAllyOrSelf,
            MoveTarget.any -> true
            MoveTarget.allAdjacent,
            MoveTarget.allAdjacentFoes,
            MoveTarget.all,
            MoveTarget.self,
            MoveTarget.allies,
            MoveTarget.allySide,
            MoveTarget.allyTeam,
            MoveTarget.foeSide,
            MoveTarget.scripted -> false
        }
    }

    /**
     * Fields below are initialised in declaration order. buildTiles and every TargetTile read
     * targetType, the two target lists and the ally/foe splits, so targetTiles must stay declared
     * after them.
     */
    private val targetType: MoveTarget = if (this.gimmickID != null && gimmickMove != null) gimmickMove.target else move.target
    private val backButton = BattleBackButton(method_46426() + 9F, class_310.method_1551().method_22683().method_4502() - 22F)
    /**
     * Every living active Pokémon in the battle, not only the legal targets. Tiles for non-targets
     * are still drawn but disabled.
     */
    private val targets = request.activePokemon.allActivePokemon
        .filterIsInstance<ActiveClientBattlePokemon>()
        .filter { (it.battlePokemon?.hpValue ?: 0F) > 0f }
    private val explicitTargetList: List<Targetable> = BossAsymmetricTargeting.targetList(request.activePokemon, targetType) ?: emptyList()
    private val multiTargetList: List<Targetable>? = BossAsymmetricTargeting.multiTargetList(request.activePokemon, targetType)
    private val allyTargets = targets.filter { BossAsymmetricTargeting.isSameSide(request.activePokemon, it) }
    private val foeTargets = targets.filterNot { BossAsymmetricTargeting.isSameSide(request.activePokemon, it) }
    /**
     * Tile positions are fixed when the screen is built. They are not recomputed on later renders.
     */
    var targetTiles = buildTiles()

    private fun getCurrentPokemonUuid(): UUID? = request.activePokemon.battlePokemon?.uuid

    /**
     * Returns the x where a centred row begins. For 3 tiles the row is 3 * 93 + 2 * 2 = 283 wide,
     * so it starts at method_46426() + (width - 283) / 2. An empty row returns just half the
     * width.
     */
    private fun rowStartX(rowCount: Int): Float {
        if (rowCount <= 0) {
            return class_310.method_1551().method_22683().method_4486() / 2F
        }
        val totalWidth = rowCount * TARGET_WIDTH + (rowCount - 1) * MOVE_HORIZONTAL_SPACING
        return method_46426() + (class_310.method_1551().method_22683().method_4486() - totalWidth) / 2F
    }

    /**
     * Only the case of six Pokémon on one side facing a single Pokémon on the other gets two rows.
     */
    private fun shouldWrapToTwoRows(sideCount: Int, oppositeCount: Int): Boolean {
        return sideCount == 6 && oppositeCount == 1
    }

    /**
     * Returns no rows for an empty side. In the 6-against-1 case it returns two rows of three;
     * otherwise it returns one row with the whole side.
     */
    private fun splitIntoDisplayRows(
        sideTargets: List<ActiveClientBattlePokemon>,
        oppositeCount: Int,
    ): List<List<ActiveClientBattlePokemon>> {
        if (sideTargets.isEmpty()) {
            return emptyList()
        }

        return if (shouldWrapToTwoRows(sideTargets.size, oppositeCount)) {
            sideTargets.chunked(3)
        } else {
            listOf(sideTargets)
        }
    }

    private fun isCurrentPokemon(target: ActiveClientBattlePokemon): Boolean {
        val uuid = target.battlePokemon?.uuid ?: return false
        return uuid == getCurrentPokemonUuid()
    }

    /**
     * The pnx sent back to the server: the compressed form when BossAsymmetricTargeting gives one,
     * else the Pokémon's own pnx.
     */
    private fun resolveResponseTargetPnx(target: ActiveClientBattlePokemon): String? {
        return BossAsymmetricTargeting.compressedPnx(request.activePokemon, target) ?: target.pnx
    }

    /**
     * An entry in the explicit list matches if it is the same target, or its pnx equals either
     * this Pokémon's actual pnx or its compressed pnx, so either form in the list is accepted.
     */
    private fun isInExplicitTargetList(target: ActiveClientBattlePokemon): Boolean {
        val actualPnx = target.pnx
        val compressedPnx = BossAsymmetricTargeting.compressedPnx(request.activePokemon, target)
        return explicitTargetList.any {
            sameTarget(it, target)
                || (actualPnx != null && it.pnx == actualPnx)
                || (compressedPnx != null && it.pnx == compressedPnx)
        }
    }

    /**
     * Multi-target move types never give per-tile entries, even when the Pokémon appears in the
     * explicit list.
     */
    private fun hasExplicitSelectableEntry(target: ActiveClientBattlePokemon): Boolean {
        if (!isSingleExplicitTargetType(targetType)) return false
        return isInExplicitTargetList(target)
    }

    /**
     * Uses the same matching rule as isInExplicitTargetList, applied to the multi-target list. A
     * null list means no tile is a multi-target tile.
     */
    private fun isExplicitMultiTarget(target: ActiveClientBattlePokemon): Boolean {
        val actualPnx = target.pnx
        val compressedPnx = BossAsymmetricTargeting.compressedPnx(request.activePokemon, target)
        return multiTargetList?.any {
            sameTarget(it, target)
                || (actualPnx != null && it.pnx == actualPnx)
                || (compressedPnx != null && it.pnx == compressedPnx)
        } ?: false
    }

    private fun createRowTiles(
        result: MutableList<TargetTile>,
        rowTargets: List<ActiveClientBattlePokemon>,
        tileY: Float,
        arrowForMiddle: ArrowDirection,
    ) {
        // Arrows: a lone tile uses arrowForMiddle. In a wider row, the first tile gets RIGHT, the
        // last gets LEFT, and the middle ones get arrowForMiddle. For example, three foes give
        // RIGHT, DOWN, LEFT.
        rowTargets.forEachIndexed { index, target ->
            val tileX = rowStartX(rowTargets.size) + index * (TARGET_WIDTH + MOVE_HORIZONTAL_SPACING)
            val arrowDirection = when {
                rowTargets.size == 1 -> arrowForMiddle
                index == 0 -> ArrowDirection.RIGHT
                index == rowTargets.lastIndex -> ArrowDirection.LEFT
                else -> arrowForMiddle
            }
            result.add(TargetTile(this, target, tileX, tileY, arrowDirection))
        }
    }

    /**
     * Foe rows come first, starting at method_46427() + 44, with DOWN arrows; ally rows follow
     * with UP arrows. With 1 foe and 6 allies, the foe row sits at baseY and the ally rows at
     * baseY + 34 and baseY + 68.
     */
    private fun buildTiles(): List<TargetTile> {
        val result = mutableListOf<TargetTile>()
        val foeRows = splitIntoDisplayRows(foeTargets, allyTargets.size)
        val allyRows = splitIntoDisplayRows(allyTargets, foeTargets.size)
        val rowStep = TARGET_HEIGHT + MOVE_VERTICAL_SPACING
        val baseY = method_46427() + 44F

        foeRows.forEachIndexed { rowIndex, rowTargets ->
            val tileY = baseY + rowIndex * rowStep
            createRowTiles(result, rowTargets, tileY, ArrowDirection.DOWN)
        }

        val allyStartRowIndex = foeRows.size
        allyRows.forEachIndexed { rowIndex, rowTargets ->
            val tileY = baseY + (allyStartRowIndex + rowIndex) * rowStep
            createRowTiles(result, rowTargets, tileY, ArrowDirection.UP)
        }

        return result
    }

    /**
     * Draws the underlay across the full width, then the centred title, all tiles and the back
     * button. The title sits at +25 instead of +16 when either side has two or more Pokémon.
     */
    override fun method_48579(context: class_332, mouseX: Int, mouseY: Int, deltaTicks: Float) {
        val matrices = context.method_51448()
        blitk(
            matrixStack = matrices,
            texture = underlayTexture,
            x = method_46426(),
            y = method_46427(),
            height = BACKGROUND_HEIGHT,
            width = class_310.method_1551().method_22683().method_4486()
        )
        val title = lang("battle.select_target")
        val width = class_310.method_1551().field_1772.method_27525(title)
        val rowMax = max(allyTargets.size, foeTargets.size)
        drawScaledText(
            context = context,
            text = title,
            x = (class_310.method_1551().method_22683().method_4486() - width) / 2F,
            y = method_46427() + if (rowMax >= 2) 25F else 16F,
            scale = 1F,
            shadow = true
        )
        targetTiles.forEach { it.render(context, mouseX, mouseY, deltaTicks) }
        backButton.method_25394(context, mouseX, mouseY, deltaTicks)
    }


    /**
     * One clickable card for a single Pokémon. Its selectability and response pnx are fixed when
     * the tile is created.
     */
    open inner class TargetTile(
        val targetSelection: BossBattleTargetSelection,
        val target: ActiveClientBattlePokemon,
        val x: Float,
        val y: Float,
        val arrowDirection: ArrowDirection,
    ) {
        private val battlePokemon = target.battlePokemon
        var moveTemplate = MoveTemplate.dummy(battlePokemon?.displayName?.toString() ?: "Unknown")
        private val hasExplicitTarget = this@BossBattleTargetSelection.hasExplicitSelectableEntry(target)
        private val isMultiTarget = this@BossBattleTargetSelection.isExplicitMultiTarget(target)
        private val isCurrentPokemon = this@BossBattleTargetSelection.isCurrentPokemon(target)
        /**
         * A multi-target tile sends no pnx. A single-target tile sends one only if the Pokémon is
         * an explicit target; otherwise responseTarget stays null, which makes the tile
         * unselectable.
         */
        private val responseTarget = when {
            isMultiTarget -> null
            hasExplicitTarget -> this@BossBattleTargetSelection.resolveResponseTargetPnx(target)
            else -> null
        }
        val state = FloatingState()
        val hue = target.hue
        /**
         * The hue is unpacked as 0xRRGGBB into 0–1 channels, for example 0xFF8000 gives (1.0, 0.5,
         * 0.0). A fainted or missing Pokémon is grey.
         */
        val rgb = if ((battlePokemon?.hpValue ?: 0F) > 0f) {
            Triple(((hue shr 16) and 0xFF) / 255F, ((hue shr 8) and 0xFF) / 255F, (hue and 0xFF) / 255F)
        } else {
            Triple(0.5F, 0.5F, 0.5F)
        }
        val arrowTexture = when (arrowDirection) {
            ArrowDirection.LEFT -> battleArrowLeft
            ArrowDirection.RIGHT -> battleArrowRight
            ArrowDirection.UP -> battleArrowUp
            ArrowDirection.DOWN -> battleArrowDown
        }
        /**
         * The offsets put the arrow just outside the tile on the side it points from: to the right
         * for LEFT, 7 units left for RIGHT, below for UP, and above for DOWN.
         */
        val arrowPosition = when (arrowDirection) {
            ArrowDirection.LEFT -> x + TARGET_WIDTH + 3F to y + 13F
            ArrowDirection.RIGHT -> x - 7F to y + 13F
            ArrowDirection.UP -> x + TARGET_WIDTH / 2F - 4F to y + TARGET_HEIGHT + 3F
            ArrowDirection.DOWN -> x + TARGET_WIDTH / 2F - 4F to y - 7F
        }

        @Suppress("MemberVisibilityCanBePrivate")
        open val response: MoveActionResponse
            get() = MoveActionResponse(targetSelection.move.id, responseTarget, gimmickID)

        /**
         * A tile can be chosen only if it has a Pokémon and either belongs to the multi-target set
         * or has a response pnx.
         */
        @Suppress("MemberVisibilityCanBePrivate")
        open val selectable: Boolean
            get() = battlePokemon != null && (isMultiTarget || responseTarget != null)

        /**
         * Nothing is drawn for a tile without a Pokémon. Disabled tiles draw their text at half
         * the screen's opacity.
         */
        fun render(context: class_332, mouseX: Int, mouseY: Int, deltaTicks: Float) {
            val battlePokemon = battlePokemon ?: return
            val passedSeconds = CobblemonClient.battleOverlay.passedSeconds
            val selectConditionOpacity = targetSelection.opacity * if (!selectable) 0.5F else 1F
            val matrices = context.method_51448()
            val hovered = isHovered(mouseX.toDouble(), mouseY.toDouble())
            val texture = if (selectable) targetTileTexture else targetTileTextureDisabled
            // The selectable texture is two tiles tall (66), and its lower half at v = 33 is the
            // hover look. The disabled texture holds a single 33-unit frame.
            val blitV = if (selectable && hovered) TARGET_HEIGHT else 0
            val textureHeight = if (selectable) TARGET_HEIGHT * 2 else TARGET_HEIGHT
            blitk(
                matrixStack = matrices,
                texture = texture,
                x = x,
                y = y,
                width = TARGET_WIDTH,
                height = TARGET_HEIGHT,
                vOffset = blitV,
                textureHeight = textureHeight
            )

            if (selectable && hovered) {
                var (xPos, yPos) = arrowPosition
                // The offset is sin(2π·t) + 1, so the arrow sways between 0 and 2 units once per
                // second, moving away from the tile.
                val move = sin(passedSeconds * 2 * PI) + 1
                when (arrowDirection) {
                    ArrowDirection.LEFT -> xPos -= move.toFloat()
                    ArrowDirection.RIGHT -> xPos += move.toFloat()
                    ArrowDirection.UP -> yPos -= move.toFloat()
                    ArrowDirection.DOWN -> yPos += move.toFloat()
                }
                // Coordinates are doubled to pair with scale = 0.5 in the blit below, so the arrow
                // lands at arrowPosition.
                xPos *= 2
                yPos *= 2
                val width = when (arrowDirection) {
                    ArrowDirection.LEFT, ArrowDirection.RIGHT -> 10
                    else -> 17
                }
                val height = when (arrowDirection) {
                    ArrowDirection.LEFT, ArrowDirection.RIGHT -> 17
                    else -> 10
                }
                blitk(
                    matrixStack = matrices,
                    texture = arrowTexture,
                    x = xPos,
                    y = yPos,
                    width = width,
                    height = height,
                    scale = 0.5F
                )
            }

            if (battlePokemon.hpValue > 0f) {
                // Avatar
                matrices.method_22903()
                // The model is anchored 14.5 units in from the tile's right edge and 5 down, then
                // scaled 2.5× before drawProfilePokemon. The push/pop pair keeps that transform
                // from leaking into later draws.
                matrices.method_22904(x + TARGET_WIDTH - 12.5 - 2, y + 5.0, 0.0)
                matrices.method_22905(2.5F, 2.5F, 1F)
                // Copies the live Pokémon's aspects into this tile's own FloatingState so the
                // profile model shows the same form.
                state.currentAspects = battlePokemon.state.currentAspects
                drawProfilePokemon(
                    battlePokemon.species.resourceIdentifier,
                    matrices, Quaternionf().rotationXYZ(Math.toRadians(13.0).toFloat(), Math.toRadians(35.0).toFloat(), 0F),
                    state = state, partialTicks = deltaTicks, scale = 4.5F
                )
                matrices.method_22909()
                // Cycles 0–4 over every 2.5 seconds. For example, t = 3.0 gives 3 / 2.5 = 1.2, 0.2
                // * 5 = 1. For the acting Pokémon, this steps the 3-unit strip through offsets 0,
                // 3, 6 and 9 of the 12-unit texture and skips drawing at index 4, which makes it
                // blink. Other Pokémon always use the strip at 9.
                val index = floor(passedSeconds / 2.5 % 1 * 5)
                if (!isCurrentPokemon || index != 4.0) {
                    blitk(
                        matrixStack = matrices,
                        texture = battleRoleUpper,
                        x = x + 6,
                        y = y + 1,
                        height = 3,
                        width = 27,
                        vOffset = if (isCurrentPokemon) index * 3 else 9,
                        textureHeight = 12,
                        red = rgb.first,
                        green = rgb.second,
                        blue = rgb.third
                    )
                }

// Level
                drawScaledText(
                    context,
                    CobblemonResources.DEFAULT_LARGE,
                    lang("ui.lv").bold(),
                    x + 5,
                    y + 8,
                    opacity = selectConditionOpacity,
                    shadow = true
                )
                drawScaledText(
                    context,
                    CobblemonResources.DEFAULT_LARGE,
                    battlePokemon.level.toString().text().bold(),
                    x + 18,
                    y + 8,
                    opacity = selectConditionOpacity,
                    shadow = true
                )

// Name
                val displayText = battlePokemon.displayName.bold()
                drawScaledText(
                    context,
                    CobblemonResources.DEFAULT_LARGE,
                    displayText,
                    x + 5,
                    y + 15,
                    opacity = selectConditionOpacity,
                    shadow = true
                )

// Gender
                val gender = battlePokemon.gender
                // The gender sign is placed 6 units after the bold name's width in the large font,
                // so it follows names of any length.
                val textOffset = class_310.method_1551().field_1772.method_27525(displayText.font(CobblemonResources.DEFAULT_LARGE))
                if (gender != Gender.GENDERLESS) {
                    drawScaledText(
                        context,
                        CobblemonResources.DEFAULT_LARGE,
                        (if (gender == Gender.MALE) "♂".text() else "♀".text()).bold(),
                        x + 6 + textOffset,
                        y + 15,
                        colour = if (gender == Gender.MALE) 0x32CFFF else 0xFC5454,
                        shadow = true,
                        opacity = selectConditionOpacity
                    )
                }

// Role
                blitk(
                    matrixStack = matrices,
                    texture = battleRoleLower,
                    x = x + 4,
                    y = y + 29,
                    height = 3,
                    width = 82,
                    red = rgb.first,
                    green = rgb.second,
                    blue = rgb.third
                )

// Actor
                val actor = target.actor.displayName
                drawScaledText(
                    context,
                    x = x + 3,
                    y = y + 26,
                    text = actor,
                    scale = 0.5F,
                    shadow = true,
                    opacity = selectConditionOpacity
                )
            }
        }

        /**
         * For a multi-target tile, the tile counts as hovered while the mouse is over any
         * selectable tile. All tiles of a spread move therefore highlight together, and a click on
         * any of them is accepted. Bounds are inclusive on every edge.
         */
        @Suppress("MemberVisibilityCanBePrivate")
        fun isHovered(mouseX: Double, mouseY: Double): Boolean {
            if (isMultiTarget) {
                return targetTiles.firstOrNull {
                    it.selectable && mouseX >= it.x && mouseX <= it.x + TARGET_WIDTH && mouseY >= it.y && mouseY <= it.y + TARGET_HEIGHT
                } != null
            }

            return mouseX >= x && mouseX <= x + TARGET_WIDTH && mouseY >= y && mouseY <= y + TARGET_HEIGHT
        }

        /**
         * Unselectable tiles ignore clicks. Otherwise it plays the click sound, marks the gimmick
         * as pending on every pending request, and submits the response for this screen's request.
         */
        fun onClick() {
            if (!selectable) {
                return
            }

            targetSelection.method_25354(class_310.method_1551().method_1483())
            markPendingGimmickIfNeeded(response.gimmickID)
            targetSelection.battleGUI.selectAction(targetSelection.request, response)
        }
    }

    /**
     * Tiles are checked in build order, foes first, and only the first hovered tile is clicked.
     * For a spread move this is the first multi-target tile, whose response carries no pnx anyway.
     * The back button is checked only when no tile is hovered.
     */
    override fun mousePrimaryClicked(mouseX: Double, mouseY: Double): Boolean {
        targetTiles.forEach {
            if (it.isHovered(mouseX, mouseY)) {
                it.onClick()
                return true
            }
        }

        if (backButton.isHovered(mouseX, mouseY)) {
            method_25354(class_310.method_1551().method_1483())
            battleGUI.changeActionSelection(BattleMoveSelection(battleGUI, request))
            return true
        }

        return false
    }

    /**
     * Every click from this screen plays CobblemonSounds.GUI_CLICK through class_1109.method_4758
     * with the value 1.0F.
     */
    override fun method_25354(soundManager: class_1144) {
        soundManager.method_4873(class_1109.method_4758(CobblemonSounds.GUI_CLICK, 1.0F))
    }
}
