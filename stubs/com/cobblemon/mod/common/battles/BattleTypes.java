// Stand-in for Cobblemon's BattleTypes: the singles / doubles / triples types and a factory for others.
package com.cobblemon.mod.common.battles;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

public final class BattleTypes {
    public static final BattleTypes INSTANCE = new BattleTypes();

    private record SimpleBattleType(String name, class_2561 displayName, int actorsPerSide, int slotsPerActor) implements BattleType {
        @Override
        public String getName() {
            return name;
        }

        @Override
        public class_2561 getDisplayName() {
            return displayName;
        }

        @Override
        public int getActorsPerSide() {
            return actorsPerSide;
        }

        @Override
        public int getSlotsPerActor() {
            return slotsPerActor;
        }
    }

    private final BattleType singles = makeBattleType("singles", class_2561.method_43470("Singles"), 1, 1);
    private final BattleType doubles = makeBattleType("doubles", class_2561.method_43470("Doubles"), 1, 2);
    private final BattleType triples = makeBattleType("triples", class_2561.method_43470("Triples"), 1, 3);
    private final BattleType multi = makeBattleType("multi", class_2561.method_43470("Multi"), 2, 1);

    private BattleTypes() {
    }

    public BattleType getSINGLES() {
        return singles;
    }

    public BattleType getDOUBLES() {
        return doubles;
    }

    public BattleType getTRIPLES() {
        return triples;
    }

    public BattleType getMULTI() {
        return multi;
    }

    public BattleType makeBattleType(String name, class_5250 displayName, int actorsPerSide, int slotsPerActor) {
        return new SimpleBattleType(name, displayName, actorsPerSide, slotsPerActor);
    }
}
