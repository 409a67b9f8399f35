/*
 * Replaces Targetable's adjacency and target-list methods with two branches: when
 * BossAsymmetricTargeting.shouldUseBossTargeting accepts the battler, answers come from that
 * helper's targetList or multiTargetList, and otherwise from digit arithmetic over all active
 * Pokémon. In the default branch getAdjacentAllies and getAdjacentOpponents filter getAdjacent,
 * and getMultiTargetList reuses getAdjacent and getAdjacentOpponents, so changing getAdjacent
 * changes all three. The single-list methods turn a null helper result into an empty list, while
 * getMultiTargetList passes the helper's result through as is.
 */
package com.dalvarex.mixin;

import com.dalvarex.battle.BossAsymmetricTargeting;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.MoveTarget;
import com.cobblemon.mod.common.battles.Targetable;

import java.util.ArrayList;
import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(Targetable.class)
public interface TargetableMixin {
    @Shadow Iterable<Targetable> getAllActivePokemon();
    
    @Shadow Iterable<Targetable> getActorPokemon();
    
    @Shadow Iterable<Targetable> getSidePokemon();
    
    @Shadow BattleFormat getFormat();
    
    @Shadow boolean isAllied(Targetable other);
    
    @Shadow boolean hasPokemon();
    
    @Shadow String getActorShowdownId();
    
    @Overwrite
    default List<Targetable> getAdjacent() {
        Targetable self = (Targetable) this;
        
        if (BossAsymmetricTargeting.INSTANCE.shouldUseBossTargeting(self)) {
            // The helper may return null here; it is mapped to an empty immutable list so callers
            // can always iterate the result.
            List<Targetable> result = BossAsymmetricTargeting.INSTANCE.targetList(self, MoveTarget.normal);
            return result != null ? result : List.of();
        }
        
        // Vanilla logic
        int digit = self.getDigit(true);
        int sideSize = self.getFormat().getBattleType().getPokemonPerSide();
        List<Targetable> result = new ArrayList<>();
        
        for (Targetable it : self.getAllActivePokemon()) {
            // A foe's digit is mirrored onto this side's numbering: with sideSize 3 a foe at digit
            // 1 maps to 3 - 1 + 1 = 3. For self at digit 2, foes at digits 1, 2 and 3 map to 3, 2
            // and 1, all within distance 1, so every foe counts as adjacent.
            int sameSideDigit = it.isAllied(self) ? it.getDigit(true) : sideSize - it.getDigit(true) + 1;
            int digitDistance = Math.abs(sameSideDigit - digit);
            
            // Self always has distance 0, so the identity check is what keeps it out of the list.
            if (digitDistance <= 1 && it != self) {
                result.add(it);
            }
        }
        
        return result;
    }
    
    @Overwrite
    default Targetable getOppositeOpponent() {
        Targetable self = (Targetable) this;
        
        if (BossAsymmetricTargeting.INSTANCE.shouldUseBossTargeting(self)) {
            // Boss mode tries three sources in order: the first adjacentFoe target, then the first
            // non-allied entry of the any list, then the default mirror search below.
            List<Targetable> adjacentFoes = BossAsymmetricTargeting.INSTANCE.targetList(self, MoveTarget.adjacentFoe);
            if (adjacentFoes != null && !adjacentFoes.isEmpty()) {
                return adjacentFoes.get(0);
            }
            
            // Fallback to any
            List<Targetable> anyTargets = BossAsymmetricTargeting.INSTANCE.targetList(self, MoveTarget.any);
            if (anyTargets != null) {
                for (Targetable target : anyTargets) {
                    if (!target.isAllied(self)) {
                        return target;
                    }
                }
            }
            
            // Fall through to vanilla logic as last resort
            int digit = self.getDigit(true);
            int sideSize = self.getFormat().getBattleType().getPokemonPerSide();
            
            for (Targetable pokemon : self.getAllActivePokemon()) {
                // The opposite foe is the one whose mirrored digit equals self's: with sideSize 2,
                // self at digit 1 pairs with the foe at digit 2, since 2 - 2 + 1 - 1 = 0.
                if (!pokemon.isAllied(self) && (sideSize - pokemon.getDigit(true) + 1 - digit) == 0) {
                    return pokemon;
                }
            }
            
            // Reached when no foe sits in the mirrored slot, for example when that slot is empty.
            throw new IllegalStateException("No opposite opponent found for asymmetric battle targetable: " + self.getPNX());
        }
        
        // Vanilla logic
        int digit = self.getDigit(true);
        int sideSize = self.getFormat().getBattleType().getPokemonPerSide();
        
        for (Targetable pokemon : self.getAllActivePokemon()) {
            if (!pokemon.isAllied(self) && (sideSize - pokemon.getDigit(true) + 1 - digit) == 0) {
                return pokemon;
            }
        }
        
        throw new IllegalStateException("No opposite opponent found for targetable: " + self.getPNX());
    }
    
    @Overwrite
    default List<Targetable> getAdjacentAllies() {
        Targetable self = (Targetable) this;
        
        if (BossAsymmetricTargeting.INSTANCE.shouldUseBossTargeting(self)) {
            List<Targetable> result = BossAsymmetricTargeting.INSTANCE.targetList(self, MoveTarget.adjacentAlly);
            return result != null ? result : List.of();
        }
        
        // Vanilla logic
        List<Targetable> result = new ArrayList<>();
        
        // getAdjacent already leaves out self, so this keeps only allied neighbours.
        for (Targetable target : self.getAdjacent()) {
            if (target.isAllied(self)) {
                result.add(target);
            }
        }
        
        return result;
    }
    
    @Overwrite
    default List<Targetable> getAdjacentOpponents() {
        Targetable self = (Targetable) this;
        
        if (BossAsymmetricTargeting.INSTANCE.shouldUseBossTargeting(self)) {
            List<Targetable> result = BossAsymmetricTargeting.INSTANCE.targetList(self, MoveTarget.adjacentFoe);
            return result != null ? result : List.of();
        }
        
        // Vanilla logic
        List<Targetable> result = new ArrayList<>();
        
        for (Targetable target : self.getAdjacent()) {
            if (!target.isAllied(self)) {
                result.add(target);
            }
        }
        
        return result;
    }
    
    @Overwrite
    default List<Targetable> getMultiTargetList(MoveTarget targetType) {
        Targetable self = (Targetable) this;
        
        if (BossAsymmetricTargeting.INSTANCE.shouldUseBossTargeting(self)) {
            // The helper's list is returned as is, including a null for single-target kinds if the
            // helper gives one.
            return BossAsymmetricTargeting.INSTANCE.multiTargetList(self, targetType);
        }
        
        // Vanilla logic
        List<Targetable> allActive = new ArrayList<>();
        for (Targetable target : self.getAllActivePokemon()) {
            allActive.add(target);
        }
        
        // Single-target kinds return null, meaning they have no fixed multi-target list; self,
        // scripted and randomNormal resolve to a list holding only self.
        return switch (targetType) {
            case self -> List.of(self);
            case allySide -> allActive.stream().filter(x -> x.isAllied(self)).toList();
            case foeSide -> allActive.stream().filter(x -> !x.isAllied(self)).toList();
            case scripted -> List.of(self);
            case randomNormal -> List.of(self);
            case all -> allActive;
            case allAdjacent -> self.getAdjacent();
            case allAdjacentFoes -> self.getAdjacentOpponents();
            case allies -> allActive.stream().filter(x -> x.isAllied(self)).toList();
            case allyTeam -> allActive.stream().filter(x -> x.isAllied(self)).toList();
            case any -> null;
            case adjacentAlly -> null;
            case adjacentAllyOrSelf -> null;
            case adjacentFoe -> null;
            case normal -> null;
        };
    }
}
