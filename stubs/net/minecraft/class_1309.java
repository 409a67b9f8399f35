// Stand-in for Minecraft's LivingEntity: an entity with status effects.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_1309 extends class_1297 {
    private final List<class_1293> statusEffects = new ArrayList<>();

    public class_1309(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    /** Adds the effect, replacing one of the same kind. */
    public boolean method_6092(class_1293 effect) {
        statusEffects.removeIf(e -> e.getEffectType().equals(effect.getEffectType()));
        statusEffects.add(effect);
        return true;
    }

    public List<class_1293> getStatusEffects() {
        return Collections.unmodifiableList(statusEffects);
    }

    private boolean dead;
    private float health = 20.0F;
    private class_4095 brain = new class_4095();

    /**
     * Fixed at 20 in this stub, unlike Minecraft, which reads the max health attribute.
     */
    public float method_6063() {
        return 20.0F;
    }

    /** Sets the health, kept between 0 and the maximum. */
    public void method_6033(float health) {
        this.health = Math.max(0.0F, Math.min(health, method_6063()));
    }

    public class_4095 method_18868() {
        return brain;
    }

    protected void setBrain(class_4095 brain) {
        this.brain = brain;
    }

    /** Dies once; on a server world Fabric's AFTER_DEATH listeners are told, as its mixin into this method does. */
    public void method_6078(class_1282 damageSource) {
        if (dead) {
            return;
        }
        dead = true;
        if (world instanceof class_3218) {
            net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, damageSource);
        }
    }

    @Override
    public boolean method_5805() {
        return !dead && super.method_5805();
    }
}
