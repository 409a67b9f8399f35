// Stand-in for Minecraft's Scoreboard: its teams, and the team each score holder (entity name) is in.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_269 {
    private final Map<String, class_268> teams = new HashMap<>();
    private final Map<String, class_268> teamOfHolder = new HashMap<>();

    public class_268 method_1153(String name) {
        return teams.get(name);
    }

    public class_268 method_1171(String name) {
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        }
        class_268 team = new class_268(name);
        teams.put(name, team);
        return team;
    }

    /** Puts the holder in the team, taking it out of the team it was in. */
    public boolean method_1172(String holder, class_268 team) {
        class_268 previous = teamOfHolder.put(holder, team);
        if (previous != null) {
            previous.getMembers().remove(holder);
        }
        team.getMembers().add(holder);
        return true;
    }

    public class_268 getTeamOf(String holder) {
        return teamOfHolder.get(holder);
    }
}
