// Stand-in for Minecraft's DamageSource: what an entity was hurt or killed by, named by its damage type.
package net.minecraft;

public class class_1282 {
    private final String type;

    public class_1282(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
