// Stand-in for Cobblemon's EmptyPokeBallEntity: a thrown Poké Ball.
package com.cobblemon.mod.common.entity.pokeball;


import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2960;

public class EmptyPokeBallEntity extends class_1297 {
    public static final class_1299<EmptyPokeBallEntity> EMPTY_POKEBALL = new class_1299<>(class_2960.method_60655("cobblemon", "empty_pokeball"));

    private final class_1297 owner;

    public EmptyPokeBallEntity(class_1937 world, class_1297 owner) {
        super(EMPTY_POKEBALL, world);
        this.owner = owner;
    }

    /** The entity that threw the ball. */
    public class_1297 method_24921() {
        return owner;
    }
}
