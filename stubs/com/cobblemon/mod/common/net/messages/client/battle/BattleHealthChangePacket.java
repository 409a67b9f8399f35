// Stand-in for Cobblemon's BattleHealthChangePacket: tells clients a battle slot's new health.
package com.cobblemon.mod.common.net.messages.client.battle;

public class BattleHealthChangePacket {
    private final String pnx;
    private final float newHealth;

    public BattleHealthChangePacket(String pnx, float newHealth) {
        this.pnx = pnx;
        this.newHealth = newHealth;
    }
}
