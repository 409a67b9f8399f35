// Stand-in for Cobblemon's MoveTemplate: a move's data (Showdown's moves), from which a Pokémon's Move is made.
package com.cobblemon.mod.common.api.moves;

import com.cobblemon.mod.common.api.moves.categories.DamageCategory;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.battles.MoveTarget;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

public class MoveTemplate {
    private final String name;
    private final String displayName;
    private final ElementalType elementalType;
    private final DamageCategory damageCategory;
    private final double power;
    private final double accuracy;
    private final int pp;
    private final int priority;
    private final String target;

    public MoveTemplate(String name, String displayName, ElementalType elementalType, DamageCategory damageCategory,
                        double power, double accuracy, int pp, int priority, String target) {
        this.name = name;
        this.displayName = displayName;
        this.elementalType = elementalType;
        this.damageCategory = damageCategory;
        this.power = power;
        this.accuracy = accuracy;
        this.pp = pp;
        this.priority = priority;
        this.target = target;
    }

    /** A placeholder template that carries only a name, standing where no real move is meant. */
    public static MoveTemplate dummy(String name) {
        return new MoveTemplate(name, name, null, null, 0, -1, 0, 0, "self");
    }

    /** Showdown id, e.g. "flamethrower". */
    public String getName() {
        return name;
    }

    /** The move's name as players see it, e.g. "Flamethrower". */
    public class_5250 getDisplayName() {
        return class_2561.method_43470(displayName);
    }

    public ElementalType getElementalType() {
        return elementalType;
    }

    public DamageCategory getDamageCategory() {
        return damageCategory;
    }

    public double getPower() {
        return power;
    }

    /** Percent to hit; -1 for a move that never misses. */
    public double getAccuracy() {
        return accuracy;
    }

    public int getPp() {
        return pp;
    }

    public int getPriority() {
        return priority;
    }

    /** Showdown's target name, e.g. "normal", "allAdjacentFoes", "self". */
    public MoveTarget getTarget() {
        return MoveTarget.valueOf(target);
    }

    public Move create() {
        return new Move(this, pp);
    }

    @Override
    public String toString() {
        return name;
    }
}
