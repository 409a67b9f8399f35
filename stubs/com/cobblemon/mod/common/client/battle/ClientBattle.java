// Stand-in for Cobblemon's ClientBattle: the client's view of the battle it is in (format, two sides, pending requests).
package com.cobblemon.mod.common.client.battle;

import com.cobblemon.mod.common.battles.BattleFormat;

import java.util.ArrayList;
import java.util.List;

public class ClientBattle {
    private final BattleFormat battleFormat;
    private final ClientBattleSide side1 = new ClientBattleSide(this);
    private final ClientBattleSide side2 = new ClientBattleSide(this);
    private final List<SingleActionRequest> pendingActionRequests = new ArrayList<>();
    private boolean pvW;

    public ClientBattle(BattleFormat battleFormat) {
        this.battleFormat = battleFormat;
    }

    public BattleFormat getBattleFormat() {
        return battleFormat;
    }

    public ClientBattleSide getSide1() {
        return side1;
    }

    public ClientBattleSide getSide2() {
        return side2;
    }

    /** Player versus wild. */
    public boolean isPvW() {
        return pvW;
    }

    public void setPvW(boolean pvW) {
        this.pvW = pvW;
    }

    public List<SingleActionRequest> getPendingActionRequests() {
        return pendingActionRequests;
    }
}
