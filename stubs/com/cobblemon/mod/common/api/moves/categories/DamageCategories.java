// Stand-in for Cobblemon's DamageCategories: the three move categories.
package com.cobblemon.mod.common.api.moves.categories;

import java.util.Locale;

public final class DamageCategories {
    public static final DamageCategory PHYSICAL = new DamageCategory("physical");
    public static final DamageCategory SPECIAL = new DamageCategory("special");
    public static final DamageCategory STATUS = new DamageCategory("status");

    public static final DamageCategories INSTANCE = new DamageCategories();

    private DamageCategories() {
    }

    public DamageCategory getPHYSICAL() {
        return PHYSICAL;
    }

    public DamageCategory getSTATUS() {
        return STATUS;
    }

    public static DamageCategory getOrException(String name) {
        return switch (name.toLowerCase(Locale.ROOT)) {
            case "physical" -> PHYSICAL;
            case "special" -> SPECIAL;
            case "status" -> STATUS;
            default -> throw new IllegalArgumentException("Unknown damage category: " + name);
        };
    }
}
