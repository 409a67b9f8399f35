// Stand-in for Cobblemon's ActiveClientBattlePokemon: an active slot on the client's battle field, with its tile's slide position.
package com.cobblemon.mod.common.client.battle;

import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.Targetable;

import java.util.ArrayList;
import java.util.List;

public class ActiveClientBattlePokemon implements Targetable {
    private final ClientBattleActor actor;
    private ClientBattlePokemon battlePokemon;
    private ClientBallDisplay ballCapturing;
    /** The tile's colour as 0xRRGGBB. */
    private int hue = 0xFFFFFF;
    private float xDisplacement;
    private float invisibleX = -1f;

    public ActiveClientBattlePokemon(ClientBattleActor actor, ClientBattlePokemon battlePokemon) {
        this.actor = actor;
        this.battlePokemon = battlePokemon;
    }

    public ClientBattleActor getActor() {
        return actor;
    }

    public ClientBattlePokemon getBattlePokemon() {
        return battlePokemon;
    }

    public void setBattlePokemon(ClientBattlePokemon battlePokemon) {
        this.battlePokemon = battlePokemon;
    }

    public ClientBallDisplay getBallCapturing() {
        return ballCapturing;
    }

    public void setBallCapturing(ClientBallDisplay ballCapturing) {
        this.ballCapturing = ballCapturing;
    }

    public int getHue() {
        return hue;
    }

    public void setHue(int hue) {
        this.hue = hue;
    }

    public float getXDisplacement() {
        return xDisplacement;
    }

    public void setXDisplacement(float xDisplacement) {
        this.xDisplacement = xDisplacement;
    }

    public float getInvisibleX() {
        return invisibleX;
    }

    public void setInvisibleX(float invisibleX) {
        this.invisibleX = invisibleX;
    }

    /**
     * Advances the tile's slide. Send-out and recall slides are not played here, so a tile stays
     * at the displacement it was given.
     */
    public void animate(float tickDelta) {
    }

    @Override
    public String getPNX() {
        return actor.getShowdownId() + (char) ('a' + actor.getActivePokemon().indexOf(this));
    }

    @Override
    public String getActorShowdownId() {
        return actor.getShowdownId();
    }

    @Override
    public BattleFormat getFormat() {
        return actor.getSide().getBattle().getBattleFormat();
    }

    @Override
    public Iterable<Targetable> getAllActivePokemon() {
        ClientBattle battle = actor.getSide().getBattle();
        List<Targetable> all = new ArrayList<>();
        all.addAll(battle.getSide1().getActiveClientBattlePokemon());
        all.addAll(battle.getSide2().getActiveClientBattlePokemon());
        return all;
    }

    @Override
    public Iterable<Targetable> getActorPokemon() {
        return new ArrayList<>(actor.getActivePokemon());
    }

    @Override
    public Iterable<Targetable> getSidePokemon() {
        return new ArrayList<>(actor.getSide().getActiveClientBattlePokemon());
    }

    @Override
    public boolean isAllied(Targetable other) {
        return other instanceof ActiveClientBattlePokemon active && active.getActor().getSide() == actor.getSide();
    }

    @Override
    public boolean hasPokemon() {
        return battlePokemon != null;
    }

    @Override
    public int getDigit(boolean checkSide) {
        int digit = actor.getActivePokemon().indexOf(this) + 1;
        if (checkSide) {
            int actorIndex = actor.getSide().getActors().indexOf(actor);
            digit += actorIndex * getFormat().getBattleType().getSlotsPerActor();
        }
        return digit;
    }
}
