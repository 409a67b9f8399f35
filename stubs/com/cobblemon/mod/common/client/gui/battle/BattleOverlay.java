// Stand-in for Cobblemon's BattleOverlay: draws a tile for each active Pokémon of the client's battle, the player's side on the left.
package com.cobblemon.mod.common.client.gui.battle;

import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBallDisplay;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.pokemon.Gender;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.pokemon.status.PersistentStatus;

import java.util.List;

import kotlin.Triple;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_5250;

public class BattleOverlay {
    public static final int TILE_WIDTH = 140;
    public static final int COMPACT_TILE_WIDTH = 128;
    public static final int TILE_HEIGHT = 36;
    public static final int COMPACT_TILE_HEIGHT = 28;

    private double opacity = 1.0;
    private float passedSeconds;

    public float getPassedSeconds() {
        return passedSeconds;
    }

    /** One frame: time moves on and every active Pokémon of the battle gets its tile, ranked by slot. */
    public void render(class_332 context, float tickDelta) {
        passedSeconds += tickDelta / 20f;
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) {
            return;
        }
        ClientBattleSide left = playerSide(battle);
        ClientBattleSide right = left == battle.getSide1() ? battle.getSide2() : battle.getSide1();
        drawSide(context, tickDelta, left, true);
        drawSide(context, tickDelta, right, false);
    }

    private void drawSide(class_332 context, float tickDelta, ClientBattleSide side, boolean left) {
        List<ActiveClientBattlePokemon> actives = side.getActiveClientBattlePokemon();
        // Three or more tiles a side are drawn compact.
        boolean compact = actives.size() >= 3;
        for (ActiveClientBattlePokemon active : actives) {
            int rank = active.getActor().getActivePokemon().indexOf(active);
            drawTile(context, tickDelta, active, left, rank, PokedexEntryProgress.NONE, left, false, compact);
        }
    }

    private static ClientBattleSide playerSide(ClientBattle battle) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) {
            for (ClientBattleActor actor : battle.getSide2().getActors()) {
                if (client.field_1724.method_5667().equals(actor.getUuid())) {
                    return battle.getSide2();
                }
            }
        }
        return battle.getSide1();
    }

    /** Places a slot's tile by its rank (slot index) and the actor's number, mirrored on the right. */
    public void drawTile(class_332 context, float tickDelta, ActiveClientBattlePokemon activeBattlePokemon, boolean left, int rank,
                         PokedexEntryProgress dexProgress, boolean displayHp, boolean command, boolean compact) {
        ClientBattlePokemon battlePokemon = activeBattlePokemon.getBattlePokemon();
        if (battlePokemon == null) {
            return;
        }
        ClientBattle battle = activeBattlePokemon.getActor().getSide().getBattle();
        int slotCount = battle.getBattleFormat().getBattleType().getSlotsPerActor();
        int actorsPerSide = battle.getBattleFormat().getBattleType().getActorsPerSide();
        int actorNumber = Character.digit(activeBattlePokemon.getActorShowdownId().charAt(1), 10);
        int actorOffset = ((actorNumber - 1) / 2) * 10;
        float y = 10 + rank * (compact ? 30 : 40) + (left ? actorOffset : (actorsPerSide - 1) * 10 - actorOffset);
        float x = 12 + (slotCount - rank - 1) * 4;
        int tileWidth = compact ? COMPACT_TILE_WIDTH : TILE_WIDTH;
        if (!left) {
            x = class_310.method_1551().method_22683().method_4486() - x - tileWidth;
        }
        activeBattlePokemon.setInvisibleX(left ? -tileWidth - 1 : class_310.method_1551().method_22683().method_4486());
        activeBattlePokemon.setXDisplacement(x);
        activeBattlePokemon.animate(tickDelta);
        int hue = activeBattlePokemon.getHue();
        drawBattleTile(context, activeBattlePokemon.getXDisplacement(), y, tickDelta, !left, battlePokemon.getSpecies(),
                battlePokemon.getLevel(), battlePokemon.getDisplayName(), battlePokemon.getGender(), battlePokemon.getStatus(),
                battlePokemon.getState(), new Triple<>(((hue >> 16) & 0xFF) / 255f, ((hue >> 8) & 0xFF) / 255f, (hue & 0xFF) / 255f),
                (float) opacity, activeBattlePokemon.getBallCapturing(), (int) battlePokemon.getMaxHp(), battlePokemon.getHpValue(),
                displayHp, command, compact, trainerTitle(battle, activeBattlePokemon), battlePokemon.isHpFlat(), dexProgress);
    }

    /** A trainer's name shows once, on its first slot's tile; wild battles show none. */
    private static class_5250 trainerTitle(ClientBattle battle, ActiveClientBattlePokemon active) {
        boolean first = active.getActor().getActivePokemon().indexOf(active) == 0;
        return battle.isPvW() || !first ? null : active.getActor().getDisplayName();
    }

    /** Records the tile (named by the Pokémon) and, when given, the trainer's name over it. */
    public void drawBattleTile(class_332 context, float x, float y, float tickDelta, boolean isAlly, Species species, int level,
                               class_5250 pokemonTitle, Gender gender, PersistentStatus status, PosableState posableState,
                               Triple<Float, Float, Float> auraRGB, float opacity, ClientBallDisplay ballDisplay, int maxHp,
                               float currentHp, boolean displayHp, boolean hovered, boolean compact, class_5250 trainerTitle,
                               boolean showHpAsFlat, PokedexEntryProgress dexEntryProgress) {
        // Only the tile and the trainer's name are recorded here, and level, gender, status, HP,
        // aura colour, opacity and ball display are all ignored, whereas Cobblemon's own tile also
        // draws the portrait, level, status and HP bar from these arguments.
        context.record("tile", pokemonTitle.getString(), x, y, compact ? COMPACT_TILE_WIDTH : TILE_WIDTH,
                compact ? COMPACT_TILE_HEIGHT : TILE_HEIGHT);
        if (trainerTitle != null) {
            context.record("text", trainerTitle.getString(), x, y - 8, 0, 0);
        }
    }
}
