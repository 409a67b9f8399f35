// Stand-in for Cobblemon's PersistentStatusContainer: a Pokémon's persistent status and the seconds it has left.
package com.cobblemon.mod.common.pokemon.status;

public class PersistentStatusContainer {
    private final PersistentStatus status;
    private int secondsLeft;

    public PersistentStatusContainer(PersistentStatus status, int secondsLeft) {
        this.status = status;
        this.secondsLeft = secondsLeft;
    }

    public PersistentStatus getStatus() {
        return status;
    }

    public void setSecondsLeft(int secondsLeft) {
        this.secondsLeft = secondsLeft;
    }

    public boolean isExpired() {
        return secondsLeft <= 0;
    }
}
