/*
 * Takes over BattleOverlay tile drawing: a HEAD injection into drawTile computes each active
 * Pokémon's tile position, calls the shadowed drawBattleTile and cancels the original. The tile's
 * rank is its index among the living Pokémon on the side shown left or right. Which battle side is
 * shown on the left depends on whether the local player's UUID is among side 1's actors, and the
 * right side's ranks are centred within the slot count. A fainted Pokémon whose PNX slot is held
 * by a different living one is hidden, and outside PvW battles only the first living tile on a
 * side carries the trainer name.
 */
package com.dalvarex.mixin.client;

import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBallDisplay;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.cobblemon.mod.common.client.gui.battle.BattleOverlay;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.pokemon.Gender;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.pokemon.status.PersistentStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kotlin.Triple;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_5250;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BattleOverlay.class)
public abstract class BattleOverlayMixin {
    /**
     * Pixel layout constants: insets from the screen edge, per-rank step sizes in normal and
     * compact mode, and tile widths used to mirror tiles on the right side.
     */
    @Unique private static final int BOSS$HORIZONTAL_INSET = 12;
    @Unique private static final int BOSS$VERTICAL_INSET = 10;
    @Unique private static final int BOSS$HORIZONTAL_SPACING = 4;
    @Unique private static final int BOSS$VERTICAL_SPACING = 40;
    @Unique private static final int BOSS$COMPACT_VERTICAL_SPACING = 30;
    @Unique private static final int BOSS$TILE_WIDTH = 140;
    @Unique private static final int BOSS$COMPACT_TILE_WIDTH = 128;

    /**
     * Current overlay opacity, passed to drawBattleTile as a float for every tile.
     */
    @Shadow private double opacity;

    @Shadow
    public abstract void drawBattleTile(
        class_332 context,
        float x,
        float y,
        float tickDelta,
        boolean isAlly,
        Species species,
        int level,
        class_5250 pokemonTitle,
        Gender gender,
        PersistentStatus status,
        PosableState posableState,
        Triple<Float, Float, Float> auraRGB,
        float opacity,
        ClientBallDisplay ballDisplay,
        int maxHp,
        float currentHp,
        boolean displayHp,
        boolean hovered,
        boolean compact,
        class_5250 trainerTitle,
        boolean showHpAsFlat,
        PokedexEntryProgress dexEntryProgress
    );
    
    @Inject(
        method = "drawTile",
        at = @At("HEAD"),
        cancellable = true
    )
    private void boss$drawTileFixedAndCompact(
        class_332 context,
        float tickDelta,
        ActiveClientBattlePokemon activeBattlePokemon,
        boolean left,
        int rank,
        PokedexEntryProgress dexProgress,
        boolean displayHp,
        boolean command,
        boolean compact,
        CallbackInfo ci
    ) {
        // These early returns do not cancel, so the original drawTile still runs when battle or
        // Pokémon data is missing.
        if (activeBattlePokemon == null) {
            return;
        }

        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null || battle.getBattleFormat() == null || battle.getBattleFormat().getBattleType() == null) {
            return;
        }

        ClientBattlePokemon battlePokemon = activeBattlePokemon.getBattlePokemon();
        if (battlePokemon == null) {
            return;
        }

        int slotCount = battle.getBattleFormat().getBattleType().getSlotsPerActor();
        int actorsPerSide = battle.getBattleFormat().getBattleType().getActorsPerSide();
        float fixedRank = (float) rank;

        // A result of -1 means self is not among the living Pokémon on its displayed side; the
        // tile is then skipped if another living Pokémon already holds its PNX, and otherwise
        // falls back to the rank argument.
        float displayRank = boss$getDisplayRankFromDisplayedSide(activeBattlePokemon, left, slotCount);
        if (displayRank >= 0f) {
            fixedRank = displayRank;
        } else if (boss$hasAliveReplacementOnDisplayedSide(activeBattlePokemon, left)) {
            ci.cancel();
            return;
        }

        // The actor number is the digit at index 1 of the showdown id, e.g. 3 for an id of the
        // form p3, and stays 1 when the id is too short or that character is not a positive digit.
        int showdownActorNumber = 1;
        String showdownId = activeBattlePokemon.getActorShowdownId();
        if (showdownId != null && showdownId.length() > 1) {
            int parsed = Character.digit(showdownId.charAt(1), 10);
            if (parsed > 0) {
                showdownActorNumber = parsed;
            }
        }
        // Actors 1 and 2 get offset 0, actors 3 and 4 get 10. With actorsPerSide 2, actor 3 on the
        // left at rank 1 lands at y = 10 + 40 + 10 = 60, while on the right the offset is inverted
        // to (2 - 1) * 10 - 10 = 0.
        int playerNumberOffset = ((showdownActorNumber - 1) / 2) * 10;
        float spacing = compact ? (float) BOSS$COMPACT_VERTICAL_SPACING : (float) BOSS$VERTICAL_SPACING;
        float y = BOSS$VERTICAL_INSET
            + (fixedRank * spacing)
            + (left ? playerNumberOffset : ((actorsPerSide - 1) * 10) - playerNumberOffset);
        // Higher ranks sit closer to the edge: with slotCount 3, rank 0 gives x = 12 + 2 * 4 = 20
        // and rank 2 gives 12. Right-side tiles are mirrored against the window width minus the
        // tile width.
        float x = BOSS$HORIZONTAL_INSET + ((slotCount - fixedRank - 1f) * BOSS$HORIZONTAL_SPACING);
        if (!left) {
            x = class_310.method_1551().method_22683().method_4486() - x - (compact ? BOSS$COMPACT_TILE_WIDTH : BOSS$TILE_WIDTH);
        }

        // The invisible X is just off screen: one pixel past the tile width to the left, or the
        // window width on the right.
        float invisibleX = left
            ? -(compact ? BOSS$COMPACT_TILE_WIDTH : BOSS$TILE_WIDTH) - 1f
            : class_310.method_1551().method_22683().method_4486();
        activeBattlePokemon.setInvisibleX(invisibleX);
        activeBattlePokemon.setXDisplacement(x);
        // animate may change the displacement, so x is read back afterwards and the drawn position
        // follows the animation.
        activeBattlePokemon.animate(tickDelta);
        x = activeBattlePokemon.getXDisplacement();

        // The hue is packed as 0xRRGGBB and split into channels from 0 to 1, e.g. 0xFF8000 gives
        // (1.0, about 0.5, 0.0).
        int hue = activeBattlePokemon.getHue();
        Triple<Float, Float, Float> colour = new Triple<>(
            ((hue >> 16) & 0xFF) / 255f,
            ((hue >> 8) & 0xFF) / 255f,
            (hue & 0xFF) / 255f
        );
        class_5250 actorDisplayName = boss$resolveActorDisplayName(activeBattlePokemon, left);
        this.drawBattleTile(
            context,
            x,
            y,
            tickDelta,
            !left,
            battlePokemon.getSpecies(),
            battlePokemon.getLevel(),
            battlePokemon.getDisplayName(),
            battlePokemon.getGender(),
            battlePokemon.getStatus(),
            battlePokemon.getState(),
            colour,
            (float) opacity,
            activeBattlePokemon.getBallCapturing(),
            (int) battlePokemon.getMaxHp(),
            battlePokemon.getHpValue(),
            displayHp,
            command,
            compact,
            actorDisplayName,
            battlePokemon.isHpFlat(),
            dexProgress
        );

        // Cancelling stops the original drawTile from drawing a second tile for the same Pokémon.
        ci.cancel();
    }

    @Unique
    private boolean boss$isAlive(ActiveClientBattlePokemon active) {
        // Alive means HP above zero; a null wrapper or null battle Pokémon counts as not alive.
        return active != null && active.getBattlePokemon() != null && active.getBattlePokemon().getHpValue() > 0f;
    }

    /**
     * Two known UUIDs decide by whether they match. Otherwise the result comes from comparing
     * PNX. Exceptions from either lookup are swallowed.
     */
    @Unique
    private boolean boss$samePokemon(ActiveClientBattlePokemon a, ActiveClientBattlePokemon b) {
        if (a == null || b == null) return false;
        try {
            UUID aUuid = a.getBattlePokemon() != null ? a.getBattlePokemon().getUuid() : null;
            UUID bUuid = b.getBattlePokemon() != null ? b.getBattlePokemon().getUuid() : null;
            if (aUuid != null && bUuid != null) return aUuid.equals(bUuid);
        } catch (Exception ignored) {
        }
        // Reached when either UUID is unknown or the UUID lookup threw.
        try {
            String aPnx = a.getPNX();
            String bPnx = b.getPNX();
            return aPnx != null && aPnx.equals(bPnx);
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Only the PNX is compared, so two different Pokémon occupying the same position match;
     * boss$hasAliveReplacementOnDisplayedSide relies on this.
     */
    @Unique
    private boolean boss$sameSlot(ActiveClientBattlePokemon a, ActiveClientBattlePokemon b) {
        if (a == null || b == null) return false;
        try {
            String aPnx = a.getPNX();
            String bPnx = b.getPNX();
            return aPnx != null && aPnx.equals(bPnx);
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * The left side is whichever battle side contains the local player. If side 1's actor lookup
     * throws or the player is not found, side 2 is shown on the left. With no battle or no player,
     * the result is empty.
     */
    @Unique
    private Iterable<ActiveClientBattlePokemon> boss$getDisplayedSidePokemon(boolean left) {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        class_310 mc = class_310.method_1551();
        if (battle == null || mc.field_1724 == null) return List.of();

        UUID playerUUID = mc.field_1724.method_5667();
        boolean playerInSide1 = false;
        try {
            for (ClientBattleActor actor : battle.getSide1().getActors()) {
                if (actor != null && playerUUID.equals(actor.getUuid())) {
                    playerInSide1 = true;
                    break;
                }
            }
        } catch (Exception ignored) {
        }

        ClientBattleSide displayLeftSide = playerInSide1 ? battle.getSide1() : battle.getSide2();
        ClientBattleSide displayRightSide = (displayLeftSide == battle.getSide1()) ? battle.getSide2() : battle.getSide1();
        return left ? displayLeftSide.getActiveClientBattlePokemon() : displayRightSide.getActiveClientBattlePokemon();
    }

    @Unique
    private List<ActiveClientBattlePokemon> boss$getAliveDisplayedSidePokemon(boolean left) {
        List<ActiveClientBattlePokemon> alive = new ArrayList<>();
        for (ActiveClientBattlePokemon pokemon : boss$getDisplayedSidePokemon(left)) {
            if (boss$isAlive(pokemon)) {
                alive.add(pokemon);
            }
        }
        return alive;
    }

    /**
     * Left-side ranks are plain indices among living Pokémon. Right-side ranks are centred: with
     * slotCount 3 and two alive, startRank is 0.5, giving ranks 0.5 and 1.5, while a single
     * survivor gets rank 1.
     */
    @Unique
    private float boss$getDisplayRankFromDisplayedSide(ActiveClientBattlePokemon self, boolean left, int slotCount) {
        List<ActiveClientBattlePokemon> alive = boss$getAliveDisplayedSidePokemon(left);
        if (alive.isEmpty()) return -1f;

        int aliveIndex = -1;
        for (int i = 0; i < alive.size(); i++) {
            if (boss$samePokemon(alive.get(i), self)) {
                aliveIndex = i;
                break;
            }
        }
        if (aliveIndex < 0) return -1f;

        if (left) return aliveIndex;
        float startRank = (slotCount - alive.size()) / 2f;
        return startRank + aliveIndex;
    }

    /**
     * True when a living Pokémon that is not self by boss$samePokemon shares self's PNX, meaning a
     * replacement has taken the fainted Pokémon's slot.
     */
    @Unique
    private boolean boss$hasAliveReplacementOnDisplayedSide(ActiveClientBattlePokemon self, boolean left) {
        for (ActiveClientBattlePokemon other : boss$getAliveDisplayedSidePokemon(left)) {
            if (other == null || boss$samePokemon(other, self)) continue;
            if (boss$sameSlot(other, self)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null result draws the tile without a trainer title; only the first living Pokémon on the
     * displayed side gets its actor's display name.
     */
    @Unique
    private class_5250 boss$resolveActorDisplayName(ActiveClientBattlePokemon self, boolean left) {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null || battle.isPvW()) return null;

        List<ActiveClientBattlePokemon> alive = boss$getAliveDisplayedSidePokemon(left);
        if (alive.isEmpty()) return null;

        ActiveClientBattlePokemon chosen = alive.get(0);
        return boss$samePokemon(chosen, self) ? self.getActor().getDisplayName() : null;
    }
}
