// Stand-in for Cobblemon's Pokemon: one Pokémon (species and form, level, experience, nature, ability, IVs/EVs and stats, moves, health, held item, persistent data) and sending it out as an entity.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.abilities.Abilities;
import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.api.abilities.AbilityTemplate;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.ExperienceGainedEvent;
import com.cobblemon.mod.common.api.events.pokemon.LevelUpEvent;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveSet;
import com.cobblemon.mod.common.api.pokemon.Natures;
import com.cobblemon.mod.common.api.pokemon.experience.ExperienceGroup;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.tera.TeraType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.status.PersistentStatus;
import com.cobblemon.mod.common.pokemon.status.PersistentStatusContainer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.class_7225;

public class Pokemon {
    private UUID uuid = UUID.randomUUID();
    private Species species;
    private FormData form;
    private int level = 1;
    private int experience;
    private class_3222 ownerPlayer;
    private class_5250 nickname;
    private boolean shiny;
    private Nature nature;
    private Ability ability;
    private final IVs ivs = new IVs();
    private EVs evs = new EVs();
    private final MoveSet moveSet = new MoveSet();
    private class_1799 heldItem = class_1799.field_8037;
    private final class_2487 persistentData = new class_2487();
    private float scaleModifier = 1.0f;
    private Set<String> forcedAspects = new HashSet<>();
    private int currentHealth;
    private PersistentStatusContainer status;
    private TeraType teraType;
    private PokemonEntity entity;
    private int changes;

    public Pokemon(Species species) {
        this.species = species;
        this.form = species.getStandardForm();
        // A new Pokémon has a random nature and random IVs.
        this.nature = Natures.getRandomNature();
        for (Stats stat : Stats.PERMANENT) {
            ivs.set(stat, ThreadLocalRandom.current().nextInt(IVs.MAX_VALUE + 1));
        }
        // A new Pokémon has its form's standard ability.
        AbilityTemplate standard = form.getAbilities().isEmpty() ? null : Abilities.get(form.getAbilities().get(0));
        this.ability = standard == null ? null : standard.create();
        this.currentHealth = getMaxHealth();
    }

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public Species getSpecies() {
        return species;
    }

    public void setSpecies(Species species) {
        this.species = species;
        this.form = species.getStandardForm();
        updateForm();
    }

    public FormData getForm() {
        return form;
    }

    public int getLevel() {
        return level;
    }

    /** Sets the level and the experience that starts it. */
    public void setLevel(int level) {
        changeLevel(level);
        this.experience = getExperienceGroup().getExperience(this.level);
    }

    /** Changes the level, capped at the config's max Pokémon level, keeping the share of health the Pokémon had. */
    private void changeLevel(int level) {
        double ratio = getMaxHealth() > 0 ? (double) currentHealth / getMaxHealth() : 1.0;
        this.level = Math.max(1, Math.min(level, Cobblemon.config.getMaxPokemonLevel()));
        this.currentHealth = (int) Math.round(ratio * getMaxHealth());
    }

    public ExperienceGroup getExperienceGroup() {
        return species.getExperienceGroup();
    }

    public int getExperience() {
        return experience;
    }

    /** Sets the total experience and the level that it reaches in the growth rate. */
    public void setExperienceAndUpdateLevel(int experience) {
        this.experience = experience;
        changeLevel(getExperienceGroup().getLevel(experience));
    }

    /**
     * Adds experience: the Pre event may cancel the gain, each level it reaches fires
     * LEVEL_UP_EVENT (whose listeners may change the level and experience), then the Post event.
     */
    public void addExperience(int gained) {
        if (CobblemonEvents.EXPERIENCE_GAINED_EVENT_PRE.emit(new ExperienceGainedEvent.Pre(this)).isCanceled()) {
            return;
        }
        experience += gained;
        for (int reached = level; getExperienceGroup().getLevel(experience) > level; reached = level) {
            changeLevel(level + 1);
            if (level == reached) {
                break;
            }
            CobblemonEvents.LEVEL_UP_EVENT.emit(new LevelUpEvent(this));
        }
        CobblemonEvents.EXPERIENCE_GAINED_EVENT_POST.emit(new ExperienceGainedEvent.Post(this));
    }

    /** The player whose party or PC holds the Pokémon, or null for wild and NPC Pokémon. */
    public class_3222 getOwnerPlayer() {
        return ownerPlayer;
    }

    public void setOwnerPlayer(class_3222 ownerPlayer) {
        this.ownerPlayer = ownerPlayer;
    }

    public class_5250 getNickname() {
        return nickname;
    }

    public void setNickname(class_5250 nickname) {
        this.nickname = nickname;
    }

    /** The nickname if it has one, else the species name. */
    public class_5250 getDisplayName(boolean showTitle) {
        return nickname != null ? nickname.method_27661() : class_2561.method_43470(species.getName());
    }

    public boolean getShiny() {
        return shiny;
    }

    public void setShiny(boolean shiny) {
        this.shiny = shiny;
    }

    public Nature getNature() {
        return nature;
    }

    public void setNature(Nature nature) {
        this.nature = nature;
    }

    public Ability getAbility() {
        return ability;
    }

    public void setAbility(Ability ability) {
        this.ability = ability;
    }

    /** The persistent status (burn, sleep, ...), or null. */
    public PersistentStatusContainer getStatus() {
        return status;
    }

    public void applyStatus(PersistentStatus status) {
        // The duration is always 300 seconds here, while Cobblemon picks one at random from the
        // status's period.
        this.status = status == null ? null : new PersistentStatusContainer(status, 300);
    }

    /** The Tera type; the primary type unless one was set. */
    public TeraType getTeraType() {
        return teraType != null ? teraType : new TeraType(getPrimaryType().getName());
    }

    public void setTeraType(TeraType teraType) {
        this.teraType = teraType;
    }

    public IVs getIvs() {
        return ivs;
    }

    public void setIV(Stat stat, int value) {
        ivs.set(stat, value);
    }

    public EVs getEvs() {
        return evs;
    }

    public void setEvs(EVs evs) {
        this.evs = evs.copy();
    }

    public MoveSet getMoveSet() {
        return moveSet;
    }

    /** Keeps the first of each move and no more than four, packed into the first slots. */
    public void validateMoveset(boolean onlyRemoveExcess) {
        List<Move> kept = new ArrayList<>();
        Set<String> names = new HashSet<>();
        for (Move move : moveSet.getMoves()) {
            if (kept.size() < MoveSet.MOVE_COUNT && names.add(move.getName())) {
                kept.add(move);
            }
        }
        moveSet.clear();
        for (int i = 0; i < kept.size(); i++) {
            moveSet.setMove(i, kept.get(i));
        }
    }

    public class_1799 getHeldItem() {
        return heldItem;
    }

    public class_1799 heldItem() {
        return heldItem;
    }

    /** Gives the Pokémon the stack to hold and returns what it held before. */
    public class_1799 swapHeldItem(class_1799 stack, boolean decrement, boolean announce) {
        class_1799 previous = heldItem;
        // Unlike Cobblemon, which holds a one-item copy and shrinks the given stack when decrement
        // is set, this holds the whole stack and ignores both flags.
        this.heldItem = stack == null ? class_1799.field_8037 : stack;
        return previous;
    }

    public class_2487 getPersistentData() {
        return persistentData;
    }

    /** Writes the Pokémon (identity, species, level, experience, IVs and EVs) into the compound. */
    public class_2487 saveToNBT(class_7225.class_7874 registryAccess, class_2487 nbt) {
        // Unlike Cobblemon, which saves the whole Pokémon, only these fields are written, so
        // nature, ability, moves, held item, status and the rest are lost on a reload.
        nbt.method_25927("UUID", uuid);
        nbt.method_10582("Species", species.getResourceIdentifier().toString());
        nbt.method_10569("Level", level);
        nbt.method_10569("Experience", experience);
        for (Stats stat : Stats.PERMANENT) {
            nbt.method_10569("IV_" + stat.getShowdownId(), ivs.getOrDefault(stat));
            nbt.method_10569("EV_" + stat.getShowdownId(), evs.getOrDefault(stat));
        }
        return nbt;
    }

    public float getScaleModifier() {
        return scaleModifier;
    }

    public void setScaleModifier(float scaleModifier) {
        this.scaleModifier = scaleModifier;
    }

    public Set<String> getForcedAspects() {
        return forcedAspects;
    }

    public void setForcedAspects(Set<String> forcedAspects) {
        this.forcedAspects = new HashSet<>(forcedAspects);
    }

    /** "shiny" when shiny, plus the forced aspects. */
    public Set<String> getAspects() {
        Set<String> aspects = new LinkedHashSet<>();
        if (shiny) {
            aspects.add("shiny");
        }
        aspects.addAll(forcedAspects);
        return aspects;
    }

    /** Takes the form whose name matches an aspect (ignoring case, spaces and dashes), else the standard form. */
    public void updateForm() {
        FormData chosen = species.getStandardForm();
        for (FormData candidate : species.getForms()) {
            String id = candidate.getName().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
            for (String aspect : forcedAspects) {
                if (aspect.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "").equals(id)) {
                    chosen = candidate;
                }
            }
        }
        this.form = chosen;
    }

    public List<ElementalType> getTypes() {
        List<ElementalType> types = new ArrayList<>();
        form.getTypes().forEach(types::add);
        return types;
    }

    public ElementalType getPrimaryType() {
        return form.getPrimaryType();
    }

    public ElementalType getSecondaryType() {
        return form.getSecondaryType();
    }

    /**
     * The stat at the current level from the form's base stat, IV, EV and nature:
     * HP = (2B + IV + EV/4) * L / 100 + L + 10, others = ((2B + IV + EV/4) * L / 100 + 5) * nature.
     */
    public int getStat(Stat stat) {
        int base = form.getBaseStats().getOrDefault(stat, 0);
        int core = (2 * base + ivs.getOrDefault(stat) + evs.getOrDefault(stat) / 4) * level / 100;
        if (stat == Stats.HP) {
            return core + level + 10;
        }
        double natureModifier = nature == null ? 1.0 : nature.modifier(stat);
        return (int) Math.floor((core + 5) * natureModifier);
    }

    public int getMaxHealth() {
        return getStat(Stats.HP);
    }

    public int getCurrentHealth() {
        return currentHealth;
    }

    public void setCurrentHealth(int health) {
        this.currentHealth = Math.max(0, Math.min(health, getMaxHealth()));
    }

    public boolean isFainted() {
        return currentHealth <= 0;
    }

    public void heal() {
        // Unlike Cobblemon, whose heal also clears the persistent status, this keeps the status.
        this.currentHealth = getMaxHealth();
        for (Move move : moveSet.getMoves()) {
            move.setCurrentPp(move.getMaxPp());
        }
    }

    public PokemonEntity getEntity() {
        return entity;
    }

    /**
     * Puts the Pokémon into the world as an entity at the position, lets the mutation adjust the
     * entity before it is added, and returns it.
     */
    public PokemonEntity sendOut(class_3218 level, class_243 position, Object illusion, Function1<PokemonEntity, Unit> mutation) {
        PokemonEntity spawned = new PokemonEntity(level, this);
        spawned.method_5814(position.field_1352, position.field_1351, position.field_1350);
        if (mutation != null) {
            mutation.invoke(spawned);
        }
        level.method_8649(spawned);
        this.entity = spawned;
        return spawned;
    }

    /** Marks the Pokémon as changed (Cobblemon then saves and syncs it); counted here. */
    public void onChange(Object packet) {
        changes++;
    }

    public int getChangeCount() {
        return changes;
    }

    @Override
    public String toString() {
        return species.getName() + " Lv." + level;
    }
}
