// Stand-in for Cobblemon's ShowdownActionRequest: what Showdown asks an actor for this turn (movesets per active slot, forced switches, team).
package com.cobblemon.mod.common.battles;

import java.util.List;

public class ShowdownActionRequest {
    private final List<ShowdownMoveset> active;
    private final List<Boolean> forceSwitch;
    private final ShowdownSide side;

    public ShowdownActionRequest(List<ShowdownMoveset> active, List<Boolean> forceSwitch, ShowdownSide side) {
        this.active = active;
        this.forceSwitch = forceSwitch;
        this.side = side;
    }

    public List<ShowdownMoveset> getActive() {
        return active;
    }

    public List<Boolean> getForceSwitch() {
        return forceSwitch;
    }

    public ShowdownSide getSide() {
        return side;
    }
}
