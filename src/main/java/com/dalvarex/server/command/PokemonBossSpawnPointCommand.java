/*
 * Registers one command tree with Brigadier and implements each of its branches against the
 * persistent spawn-point store returned by PokemonBossSpawnPointData.get for the server. The
 * branches create, list, inspect, trigger and delete fixed boss spawn points, and edit each
 * point's weighted boss pool, hologram text and announcement settings. Every handler looks up the
 * point by its id and stops with an error message and result 0 when it is absent. Otherwise it
 * builds a replacement point through a with-style method and writes it back with data.update. Pool
 * and text changes then call BossSpawnHologramService.syncHologram so the hologram matches the
 * stored point. The helpers at the end supply tab suggestions and build the colored
 * label-and-value chat lines used by list and info.
 */
package com.dalvarex.server.command;

import com.dalvarex.data.PokemonBossDefinition;
import com.dalvarex.registry.BossDefinitionRegistry;
import com.dalvarex.spawn.data.PokemonBossSpawnEntry;
import com.dalvarex.spawn.data.PokemonBossSpawnPoint;
import com.dalvarex.spawn.data.PokemonBossSpawnPointData;
import com.dalvarex.spawn.service.BossSpawnHologramService;
import com.dalvarex.spawn.service.BossSpawnTextFormatter;
import com.dalvarex.spawn.service.FixedBossSpawnExecutor;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Comparator;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2181;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_5250;

/**
 * Static-only holder: register wires the tree, and every other member is a private handler or
 * helper reached from the lambdas built inside register.
 */
public final class PokemonBossSpawnPointCommand {

    /**
     * Private so the class cannot be instantiated, since all state lives in
     * PokemonBossSpawnPointData rather than in this class.
     */
    private PokemonBossSpawnPointCommand() {
    }

    /**
     * Builds the full tree under the literal spawnpokemonbossat; each executes lambda reads its
     * typed arguments from the context and passes them to the matching private handler, whose int
     * result becomes the command result (1 on success, 0 on any rejected input).
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // The requires predicate sits on the root literal, so the method_9259(2) check applies to
        // every subcommand below it; argument bounds (level 1 to 900, respawnSeconds at least 1,
        // weight 1 to 1000000) are enforced by Brigadier before any handler runs.
        dispatcher.register(net.minecraft.class_2170
                .method_9247("spawnpokemonbossat")
                .requires(source -> source.method_9259(2))
                .then(net.minecraft.class_2170.method_9247("create")
                        .then(net.minecraft.class_2170.method_9244("id", StringArgumentType.word())
                                .then(net.minecraft.class_2170.method_9244("dimension", class_2181.method_9288())
                                        .then(net.minecraft.class_2170.method_9244("x", IntegerArgumentType.integer())
                                                .then(net.minecraft.class_2170.method_9244("y", IntegerArgumentType.integer())
                                                        .then(net.minecraft.class_2170.method_9244("z", IntegerArgumentType.integer())
                                                                .then(net.minecraft.class_2170.method_9244("level", IntegerArgumentType.integer(1, 900))
                                                                        .then(net.minecraft.class_2170.method_9244("respawnSeconds", IntegerArgumentType.integer(1))
                                                                                .executes(context -> create(
                                                                                        context.getSource(),
                                                                                        StringArgumentType.getString(context, "id"),
                                                                                        class_2181.method_9289(context, "dimension"),
                                                                                        IntegerArgumentType.getInteger(context, "x"),
                                                                                        IntegerArgumentType.getInteger(context, "y"),
                                                                                        IntegerArgumentType.getInteger(context, "z"),
                                                                                        IntegerArgumentType.getInteger(context, "level"),
                                                                                        IntegerArgumentType.getInteger(context, "respawnSeconds"),
                                                                                        null
                                                                                ))
                                                                                .then(net.minecraft.class_2170.method_9244("text", StringArgumentType.greedyString())
                                                                                        .executes(context -> create(
                                                                                                context.getSource(),
                                                                                                StringArgumentType.getString(context, "id"),
                                                                                                class_2181.method_9289(context, "dimension"),
                                                                                                IntegerArgumentType.getInteger(context, "x"),
                                                                                                IntegerArgumentType.getInteger(context, "y"),
                                                                                                IntegerArgumentType.getInteger(context, "z"),
                                                                                                IntegerArgumentType.getInteger(context, "level"),
                                                                                                IntegerArgumentType.getInteger(context, "respawnSeconds"),
                                                                                                StringArgumentType.getString(context, "text")
                                                                                        ))
                                                                                )
                                                                        )
                                                                )
                                                        )
                                                )
                                        )
                                )
                        )
                )
                .then(net.minecraft.class_2170.method_9247("addboss")
                        .then(net.minecraft.class_2170.method_9244("id", StringArgumentType.word())
                                .suggests((context, builder) -> {
                                    // Offers the ids of the points stored at suggestion time; the
                                    // id argument is a single word, so ids containing spaces could
                                    // never be typed here.
                                    suggestSpawnPointIds(context.getSource(), builder);
                                    return builder.buildFuture();
                                })
                                .then(net.minecraft.class_2170.method_9244("bossUniqueId", StringArgumentType.word())
                                        .suggests((context, builder) -> {
                                            // Suggests every registered boss rather than the
                                            // point's current pool, because addboss is meant to
                                            // add a boss that is not in the pool yet.
                                            suggestAllBossIds(builder);
                                            return builder.buildFuture();
                                        })
                                        .then(net.minecraft.class_2170.method_9244("weight", IntegerArgumentType.integer(1, 1000000))
                                                .executes(context -> addBoss(
                                                        context.getSource(),
                                                        StringArgumentType.getString(context, "id"),
                                                        StringArgumentType.getString(context, "bossUniqueId"),
                                                        IntegerArgumentType.getInteger(context, "weight")
                                                ))
                                        )
                                )
                        )
                )
                .then(net.minecraft.class_2170.method_9247("removeboss")
                        .then(net.minecraft.class_2170.method_9244("id", StringArgumentType.word())
                                .suggests((context, builder) -> {
                                    // Same spawn-point id suggestions as every other branch that
                                    // takes an id.
                                    suggestSpawnPointIds(context.getSource(), builder);
                                    return builder.buildFuture();
                                })
                                .then(net.minecraft.class_2170.method_9244("bossUniqueId", StringArgumentType.word())
                                        .suggests((context, builder) -> {
                                            // Reads the id the user already typed so only bosses
                                            // in that point's pool are offered; an unknown id
                                            // yields no suggestions instead of an error.
                                            suggestConfiguredBossIds(
                                                    context.getSource(),
                                                    StringArgumentType.getString(context, "id"),
                                                    builder
                                            );
                                            return builder.buildFuture();
                                        })
                                        .executes(context -> removeBoss(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "id"),
                                                StringArgumentType.getString(context, "bossUniqueId")
                                        ))
                                )
                        )
                )
                .then(net.minecraft.class_2170.method_9247("setweight")
                        .then(net.minecraft.class_2170.method_9244("id", StringArgumentType.word())
                                .suggests((context, builder) -> {
                                    // Spawn-point id suggestions, shared with the other id-taking
                                    // branches.
                                    suggestSpawnPointIds(context.getSource(), builder);
                                    return builder.buildFuture();
                                })
                                .then(net.minecraft.class_2170.method_9244("bossUniqueId", StringArgumentType.word())
                                        .suggests((context, builder) -> {
                                            // Suggestions are limited to the chosen point's pool
                                            // because setweight only changes an entry that already
                                            // exists.
                                            suggestConfiguredBossIds(
                                                    context.getSource(),
                                                    StringArgumentType.getString(context, "id"),
                                                    builder
                                            );
                                            return builder.buildFuture();
                                        })
                                        .then(net.minecraft.class_2170.method_9244("weight", IntegerArgumentType.integer(1, 1000000))
                                                .executes(context -> setWeight(
                                                        context.getSource(),
                                                        StringArgumentType.getString(context, "id"),
                                                        StringArgumentType.getString(context, "bossUniqueId"),
                                                        IntegerArgumentType.getInteger(context, "weight")
                                                ))
                                        )
                                )
                        )
                )
                .then(net.minecraft.class_2170.method_9247("remove")
                        .then(net.minecraft.class_2170.method_9244("id", StringArgumentType.word())
                                .suggests((context, builder) -> {
                                    // Spawn-point id suggestions for the remove branch.
                                    suggestSpawnPointIds(context.getSource(), builder);
                                    return builder.buildFuture();
                                })
                                .executes(context -> remove(
                                        context.getSource(),
                                        StringArgumentType.getString(context, "id")
                                ))
                        )
                )
                .then(net.minecraft.class_2170.method_9247("list")
                        .executes(context -> list(context.getSource()))
                )
                .then(net.minecraft.class_2170.method_9247("info")
                        .then(net.minecraft.class_2170.method_9244("id", StringArgumentType.word())
                                .suggests((context, builder) -> {
                                    // Spawn-point id suggestions for the info branch.
                                    suggestSpawnPointIds(context.getSource(), builder);
                                    return builder.buildFuture();
                                })
                                .executes(context -> info(
                                        context.getSource(),
                                        StringArgumentType.getString(context, "id")
                                ))
                        )
                )
                .then(net.minecraft.class_2170.method_9247("trigger")
                        .then(net.minecraft.class_2170.method_9244("id", StringArgumentType.word())
                                .suggests((context, builder) -> {
                                    // Spawn-point id suggestions for the trigger branch.
                                    suggestSpawnPointIds(context.getSource(), builder);
                                    return builder.buildFuture();
                                })
                                .executes(context -> trigger(
                                        context.getSource(),
                                        StringArgumentType.getString(context, "id")
                                ))
                        )
                )
                .then(net.minecraft.class_2170.method_9247("settext")
                        .then(net.minecraft.class_2170.method_9244("id", StringArgumentType.word())
                                .suggests((context, builder) -> {
                                    // Spawn-point id suggestions for settext; the text argument
                                    // after it is greedy, so it takes the rest of the input,
                                    // spaces included.
                                    suggestSpawnPointIds(context.getSource(), builder);
                                    return builder.buildFuture();
                                })
                                .then(net.minecraft.class_2170.method_9244("text", StringArgumentType.greedyString())
                                        .executes(context -> setText(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "id"),
                                                StringArgumentType.getString(context, "text")
                                        ))
                                )
                        )
                )
                .then(net.minecraft.class_2170.method_9247("cleartext")
                        .then(net.minecraft.class_2170.method_9244("id", StringArgumentType.word())
                                .suggests((context, builder) -> {
                                    // Spawn-point id suggestions for cleartext.
                                    suggestSpawnPointIds(context.getSource(), builder);
                                    return builder.buildFuture();
                                })
                                .executes(context -> clearText(
                                        context.getSource(),
                                        StringArgumentType.getString(context, "id")
                                ))
                        )
                )
                .then(net.minecraft.class_2170.method_9247("announcement")
                        .then(net.minecraft.class_2170.method_9247("enable")
                                .then(net.minecraft.class_2170.method_9244("id", StringArgumentType.word())
                                        .suggests((context, builder) -> {
                                            // Spawn-point id suggestions for announcement enable;
                                            // the following bool argument accepts only true or
                                            // false.
                                            suggestSpawnPointIds(context.getSource(), builder);
                                            return builder.buildFuture();
                                        })
                                        .then(net.minecraft.class_2170.method_9244("enabled", BoolArgumentType.bool())
                                                .executes(context -> setAnnouncementEnabled(
                                                        context.getSource(),
                                                        StringArgumentType.getString(context, "id"),
                                                        BoolArgumentType.getBool(context, "enabled")
                                                ))
                                        )
                                )
                        )
                        .then(net.minecraft.class_2170.method_9247("text")
                                .then(net.minecraft.class_2170.method_9244("id", StringArgumentType.word())
                                        .suggests((context, builder) -> {
                                            // Spawn-point id suggestions for announcement text;
                                            // the template is greedy and so may hold spaces.
                                            suggestSpawnPointIds(context.getSource(), builder);
                                            return builder.buildFuture();
                                        })
                                        .then(net.minecraft.class_2170.method_9244("text", StringArgumentType.greedyString())
                                                .executes(context -> setAnnouncementTemplate(
                                                        context.getSource(),
                                                        StringArgumentType.getString(context, "id"),
                                                        StringArgumentType.getString(context, "text")
                                                ))
                                        )
                                )
                        )
                        .then(net.minecraft.class_2170.method_9247("color")
                                .then(net.minecraft.class_2170.method_9244("id", StringArgumentType.word())
                                        .suggests((context, builder) -> {
                                            // Spawn-point id suggestions for announcement color.
                                            suggestSpawnPointIds(context.getSource(), builder);
                                            return builder.buildFuture();
                                        })
                                        .then(net.minecraft.class_2170.method_9244("color", StringArgumentType.word())
                                                .suggests((context, builder) -> {
                                                    // Color names come from class_124.method_540(true,
                                                    // false), which is the same enum
                                                    // setAnnouncementColor later uses to validate the
                                                    // typed name.
                                                    suggestAnnouncementColors(builder);
                                                    return builder.buildFuture();
                                                })
                                                .executes(context -> setAnnouncementColor(
                                                        context.getSource(),
                                                        StringArgumentType.getString(context, "id"),
                                                        StringArgumentType.getString(context, "color")
                                                ))
                                        )
                                )
                        )
                        .then(net.minecraft.class_2170.method_9247("clear")
                                .then(net.minecraft.class_2170.method_9244("id", StringArgumentType.word())
                                        .suggests((context, builder) -> {
                                            // Spawn-point id suggestions for announcement clear.
                                            suggestSpawnPointIds(context.getSource(), builder);
                                            return builder.buildFuture();
                                        })
                                        .executes(context -> clearAnnouncementTemplate(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "id")
                                        ))
                                )
                        )
                )
        );
    }

    /**
     * Handles both create forms: rawText is null when the optional text argument was left off and
     * holds the rest of the line otherwise; the bossLevel and respawnSeconds bounds were already
     * enforced by the argument types.
     */
    private static int create(class_2168 source, String id, class_3218 level, int x, int y, int z, int bossLevel, int respawnSeconds, String rawText) {
        PokemonBossSpawnPointData data = PokemonBossSpawnPointData.get(source.method_9211());

        // Ids are the store's keys, so a second create with an existing id is refused here before
        // anything is built or stored.
        if (data.contains(id)) {
            source.method_9213(class_2561.method_43469("command.boss.spawnpoint.duplicate", id)
                    .method_27692(class_124.field_1061));
            return 0;
        }

        // The raw text, or null for the short form, is turned into hologram lines here so the new
        // point is built with its text already in place.
        List<String> lines = BossSpawnTextFormatter.parseLines(rawText);
        // The dimension key comes from the chosen level through method_27983 and the block
        // position from the three typed integers; the level's method_8510 value is passed as the
        // last argument.
        PokemonBossSpawnPoint point = PokemonBossSpawnPoint.createNew(
                id,
                level.method_27983(),
                new class_2338(x, y, z),
                bossLevel,
                respawnSeconds,
                lines,
                level.method_8510()
        );

        // The point must be stored before the hologram sync, since syncHologram receives the data
        // object along with the point.
        data.add(point);
        BossSpawnHologramService.syncHologram(source.method_9211(), data, point);

        // Success message first, then a framed summary built from the stored point so the echoed
        // values are the ones actually saved.
        source.method_9226(() -> class_2561.method_43469("command.boss.spawnpoint.create.success", point.id())
                .method_27692(class_124.field_1060), true);

        // Detail lines pass false as the second argument while the success line above passes true;
        // every handler in this class follows the same split.
        source.method_9226(PokemonBossSpawnPointCommand::separatorTop, false);
        source.method_9226(() -> labeledValue(
                "command.boss.spawnpoint.label.dimension",
                class_2561.method_43470(point.dimension().method_29177().toString()),
                class_124.field_1075
        ), false);
        // Position is printed as "x, y, z", for example 10, 64, -5 for a point created at those
        // coordinates.
        source.method_9226(() -> positionLine(
                "command.boss.spawnpoint.label.position",
                point.pos().method_10263(),
                point.pos().method_10264(),
                point.pos().method_10260(),
                class_124.field_1075
        ), false);
        source.method_9226(() -> labeledValue(
                "command.boss.spawnpoint.label.level",
                class_2561.method_43470(String.valueOf(point.bossLevel())),
                class_124.field_1060
        ), false);
        source.method_9226(() -> labeledValue(
                "command.boss.spawnpoint.label.respawn",
                class_2561.method_43469("command.boss.spawnpoint.value.seconds", point.respawnSeconds()),
                class_124.field_1065
        ), false);
        // Prints the fixed empty-pool key instead of reading the point's pool; bosses are added
        // afterwards with addboss.
        source.method_9226(() -> labeledValue(
                "command.boss.spawnpoint.label.pool",
                class_2561.method_43471("command.boss.spawnpoint.pool.empty"),
                class_124.field_1076
        ), false);
        source.method_9226(PokemonBossSpawnPointCommand::separatorBottom, false);

        // Reached only after storing and syncing, so result 1 means the point now exists.
        return 1;
    }

    /**
     * Adds one weighted pool entry; the point must exist, the boss must be registered, and the
     * boss must not already be in the pool.
     */
    private static int addBoss(class_2168 source, String id, String bossUniqueId, int weight) {
        PokemonBossSpawnPointData data = PokemonBossSpawnPointData.get(source.method_9211());
        PokemonBossSpawnPoint point = data.get(id);
        if (point == null) {
            source.method_9213(class_2561.method_43469("command.boss.spawnpoint.not_found", id)
                    .method_27692(class_124.field_1061));
            return 0;
        }

        // Matches the typed id against the registry ignoring case, so typing Alpha finds a boss
        // registered as alpha.
        PokemonBossDefinition definition = findBossDefinitionIgnoreCase(bossUniqueId);
        if (definition == null) {
            source.method_9213(class_2561.method_43469("command.boss.spawnpoint.boss_not_found", bossUniqueId)
                    .method_27692(class_124.field_1061));
            return 0;
        }

        // The duplicate check uses the registry's own spelling of the id, not the typed text, so
        // the differently cased alpha and Alpha cannot both enter the pool.
        if (point.findBossEntry(definition.uniqueId()).isPresent()) {
            source.method_9213(class_2561.method_43469("command.boss.spawnpoint.addboss.duplicate", definition.uniqueId())
                    .method_27692(class_124.field_1061));
            return 0;
        }

        // The entry stores definition.uniqueId(), so the pool always holds the registry spelling
        // whatever case was typed.
        PokemonBossSpawnPoint updated = point.withBossAdded(new PokemonBossSpawnEntry(definition.uniqueId(), weight));
        // The replacement point is written back through update; the earlier point object is not
        // modified in place.
        data.update(updated);
        // Resyncs the hologram so it reflects the new pool.
        BossSpawnHologramService.syncHologram(source.method_9211(), data, updated);

        // Names the boss by resolveDefinitionDisplayName, then gives its id and the new weight.
        source.method_9226(() -> class_2561.method_43469(
                        "command.boss.spawnpoint.addboss.success",
                        resolveDefinitionDisplayName(definition),
                        definition.uniqueId(),
                        weight
                )
                .method_27692(class_124.field_1060), true);
        return 1;
    }

    /**
     * Removes one entry from a point's pool, looking it up with findBossEntry on the id exactly as
     * typed.
     */
    private static int removeBoss(class_2168 source, String id, String bossUniqueId) {
        PokemonBossSpawnPointData data = PokemonBossSpawnPointData.get(source.method_9211());
        PokemonBossSpawnPoint point = data.get(id);
        if (point == null) {
            source.method_9213(class_2561.method_43469("command.boss.spawnpoint.not_found", id)
                    .method_27692(class_124.field_1061));
            return 0;
        }

        // orElse(null) turns the empty Optional into the null checked just below.
        PokemonBossSpawnEntry entry = point.findBossEntry(bossUniqueId).orElse(null);
        if (entry == null) {
            source.method_9213(class_2561.method_43469("command.boss.spawnpoint.removeboss.not_found", bossUniqueId)
                    .method_27692(class_124.field_1061));
            return 0;
        }

        // Removes by the id stored in the found entry rather than the typed text, so the removal
        // uses the pool's own spelling.
        PokemonBossSpawnPoint updated = point.withBossRemoved(entry.bossUniqueId());
        data.update(updated);
        BossSpawnHologramService.syncHologram(source.method_9211(), data, updated);

        // The name comes from BossSpawnTextFormatter because only the entry, not a registry
        // definition, is at hand in this handler.
        source.method_9226(() -> class_2561.method_43469(
                        "command.boss.spawnpoint.removeboss.success",
                        BossSpawnTextFormatter.resolveBossDisplayName(entry.bossUniqueId()),
                        entry.bossUniqueId()
                )
                .method_27692(class_124.field_1060), true);
        return 1;
    }

    /**
     * Changes an existing entry's weight; unlike addboss it never creates an entry, and the new
     * weight is already limited to 1 to 1000000.
     */
    private static int setWeight(class_2168 source, String id, String bossUniqueId, int weight) {
        PokemonBossSpawnPointData data = PokemonBossSpawnPointData.get(source.method_9211());
        PokemonBossSpawnPoint point = data.get(id);
        if (point == null) {
            source.method_9213(class_2561.method_43469("command.boss.spawnpoint.not_found", id)
                    .method_27692(class_124.field_1061));
            return 0;
        }

        // A missing entry is reported with the removeboss not-found message key.
        PokemonBossSpawnEntry entry = point.findBossEntry(bossUniqueId).orElse(null);
        if (entry == null) {
            source.method_9213(class_2561.method_43469("command.boss.spawnpoint.removeboss.not_found", bossUniqueId)
                    .method_27692(class_124.field_1061));
            return 0;
        }

        // Like removeBoss, keys the change on the entry's stored id rather than the typed one.
        PokemonBossSpawnPoint updated = point.withBossWeight(entry.bossUniqueId(), weight);
        data.update(updated);
        BossSpawnHologramService.syncHologram(source.method_9211(), data, updated);

        source.method_9226(() -> class_2561.method_43469(
                        "command.boss.spawnpoint.setweight.success",
                        BossSpawnTextFormatter.resolveBossDisplayName(entry.bossUniqueId()),
                        entry.bossUniqueId(),
                        weight
                )
                .method_27692(class_124.field_1060), true);
        return 1;
    }

    /**
     * Deletes a point and everything attached to it: the stored record, its hologram and any boss
     * it currently has out.
     */
    private static int remove(class_2168 source, String id) {
        PokemonBossSpawnPointData data = PokemonBossSpawnPointData.get(source.method_9211());
        PokemonBossSpawnPoint point = data.get(id);
        if (point == null) {
            source.method_9213(class_2561.method_43469("command.boss.spawnpoint.not_found", id)
                    .method_27692(class_124.field_1061));
            return 0;
        }

        // The point was read into a local before removal because the two cleanup calls below still
        // need it after the store no longer holds it.
        data.remove(id);
        // Hologram removal runs after the store removal and receives the updated data object.
        BossSpawnHologramService.removeHologram(source.method_9211(), data, point);
        // Any boss this point still has out is discarded through FixedBossSpawnExecutor using the
        // point read before removal.
        FixedBossSpawnExecutor.discardActiveBossSilently(source.method_9211(), point);

        source.method_9226(() -> class_2561.method_43469("command.boss.spawnpoint.remove.success", id)
                .method_27692(class_124.field_1060), true);
        return 1;
    }

    /**
     * Prints every point sorted by id, with one block of detail lines per point.
     */
    private static int list(class_2168 source) {
        PokemonBossSpawnPointData data = PokemonBossSpawnPointData.get(source.method_9211());
        // Sorting by id with Comparator.comparing gives a stable alphabetical order regardless of
        // the order getAll returns.
        java.util.List<PokemonBossSpawnPoint> points = data.getAll().stream()
                .sorted(Comparator.comparing(PokemonBossSpawnPoint::id))
                .toList();

        // An empty store is reported through the error path and returns 0, so the list counts as
        // failed when there is nothing to show.
        if (points.isEmpty()) {
            source.method_9213(class_2561.method_43471("command.boss.spawnpoint.list.empty")
                    .method_27692(class_124.field_1061));
            return 0;
        }

        source.method_9226(PokemonBossSpawnPointCommand::separatorTop, false);
        // The header carries the point count, so three stored points give a header argument of 3.
        source.method_9226(() -> class_2561.method_43469("command.boss.spawnpoint.list.header", points.size())
                .method_27692(class_124.field_1065), false);
        source.method_9226(PokemonBossSpawnPointCommand::separatorTop, false);

        // Each block starts with a bullet and the id, then the same labeled lines as create, plus
        // the pool and the active boss.
        for (PokemonBossSpawnPoint point : points) {
            source.method_9226(() -> class_2561.method_43470("■ ")
                    .method_27692(class_124.field_1063)
                    .method_10852(class_2561.method_43470(point.id()).method_27692(class_124.field_1054)), false);
            source.method_9226(() -> labeledValue(
                    "command.boss.spawnpoint.label.dimension",
                    class_2561.method_43470(point.dimension().method_29177().toString()),
                    class_124.field_1075
            ), false);
            source.method_9226(() -> positionLine(
                    "command.boss.spawnpoint.label.position",
                    point.pos().method_10263(),
                    point.pos().method_10264(),
                    point.pos().method_10260(),
                    class_124.field_1075
            ), false);
            source.method_9226(() -> labeledValue(
                    "command.boss.spawnpoint.label.level",
                    class_2561.method_43470(String.valueOf(point.bossLevel())),
                    class_124.field_1060
            ), false);
            source.method_9226(() -> labeledValue(
                    "command.boss.spawnpoint.label.respawn",
                    class_2561.method_43469("command.boss.spawnpoint.value.seconds", point.respawnSeconds()),
                    class_124.field_1065
            ), false);
            // The pool is shown inline through BossSpawnTextFormatter.buildPoolInlineComponent,
            // unlike info, which prints one line per entry.
            source.method_9226(() -> labeledValue(
                    "command.boss.spawnpoint.label.pool",
                    BossSpawnTextFormatter.buildPoolInlineComponent(point),
                    class_124.field_1076
            ), false);
            // Shows the active boss's display name only when hasActiveBoss is true, otherwise the
            // none key.
            source.method_9226(() -> labeledValue(
                    "command.boss.spawnpoint.label.active_boss",
                    point.hasActiveBoss()
                            ? class_2561.method_43470(BossSpawnTextFormatter.resolveBossDisplayName(point.activeBossUniqueId()))
                            : class_2561.method_43471("command.boss.spawnpoint.value.none"),
                    class_124.field_1062
            ), false);
            // Every block ends with the middle separator, so the listing closes on a middle line
            // rather than the bottom one.
            source.method_9226(PokemonBossSpawnPointCommand::separatorMid, false);
        }

        // Returns 1 once at least one point was printed.
        return 1;
    }

    /**
     * Prints every stored field of one point: location, timing, the active boss, announcement
     * settings, hologram text and the pool.
     */
    private static int info(class_2168 source, String id) {
        PokemonBossSpawnPointData data = PokemonBossSpawnPointData.get(source.method_9211());
        PokemonBossSpawnPoint point = data.get(id);
        if (point == null) {
            source.method_9213(class_2561.method_43469("command.boss.spawnpoint.not_found", id)
                    .method_27692(class_124.field_1061));
            return 0;
        }

        source.method_9226(PokemonBossSpawnPointCommand::separatorTop, false);
        source.method_9226(() -> class_2561.method_43469("command.boss.spawnpoint.info.title", point.id())
                .method_27692(class_124.field_1065), false);
        source.method_9226(PokemonBossSpawnPointCommand::separatorTop, false);

        source.method_9226(() -> labeledValue(
                "command.boss.spawnpoint.label.dimension",
                class_2561.method_43470(point.dimension().method_29177().toString()),
                class_124.field_1075
        ), false);
        source.method_9226(() -> positionLine(
                "command.boss.spawnpoint.label.position",
                point.pos().method_10263(),
                point.pos().method_10264(),
                point.pos().method_10260(),
                class_124.field_1075
        ), false);
        source.method_9226(() -> labeledValue(
                "command.boss.spawnpoint.label.level",
                class_2561.method_43470(String.valueOf(point.bossLevel())),
                class_124.field_1060
        ), false);
        source.method_9226(() -> labeledValue(
                "command.boss.spawnpoint.label.respawn",
                class_2561.method_43469("command.boss.spawnpoint.value.seconds", point.respawnSeconds()),
                class_124.field_1065
        ), false);
        // Prints the raw stored next respawn tick as a number; trigger sets this value to 0.
        source.method_9226(() -> labeledValue(
                "command.boss.spawnpoint.label.next_tick",
                class_2561.method_43470(String.valueOf(point.nextRespawnTick())),
                class_124.field_1054
        ), false);
        // The active UUID is null-checked directly, while the active boss line below relies on
        // hasActiveBoss.
        source.method_9226(() -> labeledValue(
                "command.boss.spawnpoint.label.active_uuid",
                point.activeBossUuid() == null
                        ? class_2561.method_43471("command.boss.spawnpoint.value.none")
                        : class_2561.method_43470(point.activeBossUuid().toString()),
                class_124.field_1061
        ), false);
        source.method_9226(() -> labeledValue(
                "command.boss.spawnpoint.label.active_boss",
                point.hasActiveBoss()
                        ? class_2561.method_43470(BossSpawnTextFormatter.resolveBossDisplayName(point.activeBossUniqueId()))
                        : class_2561.method_43471("command.boss.spawnpoint.value.none"),
                class_124.field_1062
        ), false);
        // Looks up the pool entry for the active boss's id and shows its weight, falling back to
        // the none key when findBossEntry finds nothing.
        source.method_9226(() -> labeledValue(
                "command.boss.spawnpoint.label.active_weight",
                point.findBossEntry(point.activeBossUniqueId())
                        .map(entry -> class_2561.method_43470(String.valueOf(entry.weight())))
                        .orElseGet(() -> class_2561.method_43471("command.boss.spawnpoint.value.none")),
                class_124.field_1062
        ), false);

        // Both the word and its color follow announcementEnabled, using field_1060 when enabled
        // and field_1061 when disabled.
        source.method_9226(() -> labeledValue(
                "command.boss.spawnpoint.label.announcement",
                class_2561.method_43471(point.announcementEnabled()
                        ? "command.boss.spawnpoint.value.enabled"
                        : "command.boss.spawnpoint.value.disabled"),
                point.announcementEnabled() ? class_124.field_1060 : class_124.field_1061
        ), false);
        source.method_9226(() -> labeledValue(
                "command.boss.spawnpoint.label.announcement_template",
                class_2561.method_43470(point.announcementTemplate()),
                class_124.field_1080
        ), false);
        // The color name is styled with its own formatting, and labeledValue restyles the copy
        // with the same formatting, so the label and value share that color.
        source.method_9226(() -> labeledValue(
                "command.boss.spawnpoint.label.announcement_color",
                class_2561.method_43470(point.announcementColor())
                        .method_27692(point.announcementFormatting()),
                point.announcementFormatting()
        ), false);

        source.method_9226(PokemonBossSpawnPointCommand::separatorMid, false);

        // The text mode comes from usesDefaultHologramText, which is checked separately from
        // whether hologramLines is empty.
        source.method_9226(() -> labeledValue(
                "command.boss.spawnpoint.label.text_mode",
                point.usesDefaultHologramText()
                        ? class_2561.method_43471("command.boss.spawnpoint.text_mode.default")
                        : class_2561.method_43471("command.boss.spawnpoint.text_mode.custom"),
                class_124.field_1080
        ), false);

        // With no stored lines only the default-text notice is printed; otherwise each line is
        // numbered from 1.
        if (point.hologramLines().isEmpty()) {
            source.method_9226(() -> class_2561.method_43471("command.boss.spawnpoint.text_default")
                    .method_27692(class_124.field_1080), false);
        } else {
            // index is mutated by the loop, so it cannot be captured by the message lambda
            // directly.
            int index = 1;
            for (String line : point.hologramLines()) {
                // Copies the counter into an effectively final local for the lambda and advances
                // it, so three lines print with 1, 2 and 3.
                int current = index++;
                source.method_9226(() -> class_2561.method_43469("command.boss.spawnpoint.text_line", current, line)
                        .method_27692(class_124.field_1068), false);
            }
        }

        source.method_9226(PokemonBossSpawnPointCommand::separatorMid, false);
        source.method_9226(() -> class_2561.method_43471("command.boss.spawnpoint.pool.header")
                .method_27692(class_124.field_1076), false);
        // Pool lines come prebuilt from BossSpawnTextFormatter, and each is printed with
        // field_1076 applied on top.
        for (class_2561 line : BossSpawnTextFormatter.buildPoolLineComponents(point)) {
            source.method_9226(() -> line.method_27661().method_27692(class_124.field_1076), false);
        }
        source.method_9226(PokemonBossSpawnPointCommand::separatorBottom, false);

        return 1;
    }

    /**
     * Sets the point's next respawn tick to 0 and resyncs its hologram, without spawning anything
     * here.
     */
    private static int trigger(class_2168 source, String id) {
        PokemonBossSpawnPointData data = PokemonBossSpawnPointData.get(source.method_9211());
        PokemonBossSpawnPoint point = data.get(id);
        if (point == null) {
            source.method_9213(class_2561.method_43469("command.boss.spawnpoint.not_found", id)
                    .method_27692(class_124.field_1061));
            return 0;
        }

        // This change goes through the data store by id rather than through a with-style method on
        // the point, so the local point does not carry the new tick.
        data.setNextRespawnTick(id, 0L);
        // Re-reads the point so the hologram sync sees the tick just stored; the null check skips
        // the sync if the re-read finds nothing.
        PokemonBossSpawnPoint updated = data.get(id);
        if (updated != null) {
            BossSpawnHologramService.syncHologram(source.method_9211(), data, updated);
        }

        source.method_9226(() -> class_2561.method_43469("command.boss.spawnpoint.trigger.success", id)
                .method_27692(class_124.field_1060), true);
        return 1;
    }

    /**
     * Replaces the point's hologram text with lines parsed from the greedy text argument.
     */
    private static int setText(class_2168 source, String id, String rawText) {
        PokemonBossSpawnPointData data = PokemonBossSpawnPointData.get(source.method_9211());
        PokemonBossSpawnPoint point = data.get(id);
        if (point == null) {
            source.method_9213(class_2561.method_43469("command.boss.spawnpoint.not_found", id)
                    .method_27692(class_124.field_1061));
            return 0;
        }

        // Parsed with the same parseLines as create, and the success message reports how many
        // lines resulted, so text parsed into two lines reports 2.
        List<String> newLines = BossSpawnTextFormatter.parseLines(rawText);
        // withText returns a new point; the stored copy changes only through the update call that
        // follows.
        PokemonBossSpawnPoint updated = point.withText(newLines);
        data.update(updated);
        BossSpawnHologramService.syncHologram(source.method_9211(), data, updated);

        source.method_9226(() -> class_2561.method_43469("command.boss.spawnpoint.settext.success", id, newLines.size())
                .method_27692(class_124.field_1060), true);
        return 1;
    }

    /**
     * Clears the custom hologram text through clearText, then stores the result and resyncs the
     * hologram.
     */
    private static int clearText(class_2168 source, String id) {
        PokemonBossSpawnPointData data = PokemonBossSpawnPointData.get(source.method_9211());
        PokemonBossSpawnPoint point = data.get(id);
        if (point == null) {
            source.method_9213(class_2561.method_43469("command.boss.spawnpoint.not_found", id)
                    .method_27692(class_124.field_1061));
            return 0;
        }

        PokemonBossSpawnPoint updated = point.clearText();
        data.update(updated);
        BossSpawnHologramService.syncHologram(source.method_9211(), data, updated);

        source.method_9226(() -> class_2561.method_43469("command.boss.spawnpoint.cleartext.success", id)
                .method_27692(class_124.field_1060), true);
        return 1;
    }

    /**
     * Turns the spawn announcement on or off for one point; only the stored flag changes.
     */
    private static int setAnnouncementEnabled(class_2168 source, String id, boolean enabled) {
        PokemonBossSpawnPointData data = PokemonBossSpawnPointData.get(source.method_9211());
        PokemonBossSpawnPoint point = data.get(id);
        if (point == null) {
            source.method_9213(class_2561.method_43469("command.boss.spawnpoint.not_found", id)
                    .method_27692(class_124.field_1061));
            return 0;
        }

        // Unlike the pool and text handlers, the announcement handlers only update the store and
        // make no hologram call.
        PokemonBossSpawnPoint updated = point.withAnnouncementEnabled(enabled);
        data.update(updated);

        // The state word is a translatable key picked from the new flag, so the message reads the
        // same as the enabled or disabled value in info.
        source.method_9226(() -> class_2561.method_43469(
                        "command.boss.spawnpoint.announcement.enable.success",
                        updated.id(),
                        class_2561.method_43471(enabled
                                ? "command.boss.spawnpoint.value.enabled"
                                : "command.boss.spawnpoint.value.disabled")
                )
                .method_27692(class_124.field_1060), true);
        return 1;
    }

    /**
     * Stores a new announcement template taken from the greedy text argument.
     */
    private static int setAnnouncementTemplate(class_2168 source, String id, String template) {
        PokemonBossSpawnPointData data = PokemonBossSpawnPointData.get(source.method_9211());
        PokemonBossSpawnPoint point = data.get(id);
        if (point == null) {
            source.method_9213(class_2561.method_43469("command.boss.spawnpoint.not_found", id)
                    .method_27692(class_124.field_1061));
            return 0;
        }

        // A null or whitespace-only template is refused before any write, so the stored template
        // is never replaced with a blank one by this handler.
        if (template == null || template.isBlank()) {
            source.method_9213(class_2561.method_43471("command.boss.spawnpoint.announcement.template.blank")
                    .method_27692(class_124.field_1061));
            return 0;
        }

        // The template is stored exactly as typed, with no trimming or placeholder check here.
        PokemonBossSpawnPoint updated = point.withAnnouncementTemplate(template);
        data.update(updated);

        source.method_9226(() -> class_2561.method_43469(
                        "command.boss.spawnpoint.announcement.template.success",
                        updated.id()
                )
                .method_27692(class_124.field_1060), true);
        return 1;
    }

    /**
     * Sets the announcement color from a typed formatting name and refuses names that do not pass
     * the check below.
     */
    private static int setAnnouncementColor(class_2168 source, String id, String color) {
        PokemonBossSpawnPointData data = PokemonBossSpawnPointData.get(source.method_9211());
        PokemonBossSpawnPoint point = data.get(id);
        if (point == null) {
            source.method_9213(class_2561.method_43469("command.boss.spawnpoint.not_found", id)
                    .method_27692(class_124.field_1061));
            return 0;
        }

        // method_533 looks the typed name up among the class_124 values; the result is null when
        // nothing matches.
        class_124 formatting = class_124.method_533(color);
        // A null lookup and a match for which method_543 is false are both refused, which keeps
        // this command to the same set suggestAnnouncementColors offers from method_540(true,
        // false).
        if (formatting == null || !formatting.method_543()) {
            source.method_9213(class_2561.method_43469(
                            "command.boss.spawnpoint.announcement.color.invalid",
                            color
                    )
                    .method_27692(class_124.field_1061));
            return 0;
        }

        // The stored string comes from the matched formatting through method_537, not from the raw
        // input.
        PokemonBossSpawnPoint updated = point.withAnnouncementColor(formatting.method_537());
        data.update(updated);

        // The confirmation reads the color back from the updated point and styles it with
        // announcementFormatting, so it shows the stored value.
        source.method_9226(() -> class_2561.method_43469(
                        "command.boss.spawnpoint.announcement.color.success",
                        updated.id(),
                        class_2561.method_43470(updated.announcementColor())
                                .method_27692(updated.announcementFormatting())
                )
                .method_27692(class_124.field_1060), true);
        return 1;
    }

    /**
     * Resets the announcement template through clearAnnouncementTemplate; the enabled flag and the
     * color are left unchanged.
     */
    private static int clearAnnouncementTemplate(class_2168 source, String id) {
        PokemonBossSpawnPointData data = PokemonBossSpawnPointData.get(source.method_9211());
        PokemonBossSpawnPoint point = data.get(id);
        if (point == null) {
            source.method_9213(class_2561.method_43469("command.boss.spawnpoint.not_found", id)
                    .method_27692(class_124.field_1061));
            return 0;
        }

        PokemonBossSpawnPoint updated = point.clearAnnouncementTemplate();
        data.update(updated);

        source.method_9226(() -> class_2561.method_43469(
                        "command.boss.spawnpoint.announcement.clear.success",
                        updated.id()
                )
                .method_27692(class_124.field_1060), true);
        return 1;
    }

    /**
     * Suggests every stored id, in whatever order getAll returns them; nothing is sorted or
     * filtered by the text typed so far.
     */
    private static void suggestSpawnPointIds(class_2168 source, SuggestionsBuilder builder) {
        PokemonBossSpawnPointData data = PokemonBossSpawnPointData.get(source.method_9211());
        for (PokemonBossSpawnPoint point : data.getAll()) {
            builder.suggest(point.id());
        }
    }

    /**
     * Suggests each registered boss id with the registry's own casing, which is the form addboss
     * stores.
     */
    private static void suggestAllBossIds(SuggestionsBuilder builder) {
        for (PokemonBossDefinition definition : BossDefinitionRegistry.getAllPokemonBosses()) {
            builder.suggest(definition.uniqueId());
        }
    }

    /**
     * Reads the point named by the id argument typed earlier and suggests the ids in its pool.
     */
    private static void suggestConfiguredBossIds(class_2168 source, String id, SuggestionsBuilder builder) {
        PokemonBossSpawnPointData data = PokemonBossSpawnPointData.get(source.method_9211());
        PokemonBossSpawnPoint point = data.get(id);
        // An id that matches no point just leaves the suggestions empty, since a suggestion
        // provider has no way to report the error.
        if (point == null) {
            return;
        }
        for (PokemonBossSpawnEntry entry : point.bossPool()) {
            builder.suggest(entry.bossUniqueId());
        }
    }

    /**
     * Fills the color suggestions from the class_124 values returned by method_540(true, false).
     */
    private static void suggestAnnouncementColors(SuggestionsBuilder builder) {
        for (String color : class_124.method_540(true, false)) {
            builder.suggest(color);
        }
    }

    /**
     * A linear scan of the registry comparing with equalsIgnoreCase; the first match wins, so if
     * two ids differed only in case, the one listed earlier would be returned.
     */
    private static PokemonBossDefinition findBossDefinitionIgnoreCase(String bossUniqueId) {
        for (PokemonBossDefinition definition : BossDefinitionRegistry.getAllPokemonBosses()) {
            if (definition.uniqueId().equalsIgnoreCase(bossUniqueId)) {
                return definition;
            }
        }
        // null tells addBoss to report boss_not_found.
        return null;
    }

    /**
     * Picks a readable name through a fallback chain, returning "unknown" when the definition is
     * null or every field is missing or blank.
     */
    private static String resolveDefinitionDisplayName(PokemonBossDefinition definition) {
        if (definition == null) {
            return "unknown";
        }
        // A blank display name is skipped, so a definition with displayName " " and a speciesId
        // falls through to the species id's toString.
        if (definition.displayName() != null && !definition.displayName().isBlank()) {
            return definition.displayName();
        }
        // The species id has only a null check, with no blank test.
        if (definition.speciesId() != null) {
            return definition.speciesId().toString();
        }
        // The unique id is the last field tried; if it too is null or blank the method ends on
        // "unknown".
        if (definition.uniqueId() != null && !definition.uniqueId().isBlank()) {
            return definition.uniqueId();
        }
        return "unknown";
    }

    /**
     * Builds "label: value", with the translated label in lineColor, the colon in field_1080 and a
     * method_27661 copy of value restyled with lineColor, so the value argument itself is never
     * changed.
     */
    private static class_5250 labeledValue(String labelKey, class_2561 value, class_124 lineColor) {
        return class_2561.method_43471(labelKey)
                .method_27692(lineColor)
                .method_10852(class_2561.method_43470(": ").method_27692(class_124.field_1080))
                .method_10852(value.method_27661().method_27692(lineColor));
    }

    /**
     * Same layout as labeledValue, but the value is plain text joined from the integers, so (10,
     * 64, -5) yields "10, 64, -5" in lineColor.
     */
    private static class_5250 positionLine(String labelKey, int x, int y, int z, class_124 lineColor) {
        return class_2561.method_43471(labelKey)
                .method_27692(lineColor)
                .method_10852(class_2561.method_43470(": ").method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470(x + ", " + y + ", " + z).method_27692(lineColor));
    }

    /**
     * Heavy rule that opens a framed block; its text is identical to separatorBottom and is styled
     * with field_1063 and field_1055.
     */
    private static class_5250 separatorTop() {
        return class_2561.method_43470("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501")
                .method_27695(class_124.field_1063, class_124.field_1055);
    }

    /**
     * Lighter rule that splits sections within info and ends each point's block in list, styled
     * the same way as the other two rules.
     */
    private static class_5250 separatorMid() {
        return class_2561.method_43470("\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500")
                .method_27695(class_124.field_1063, class_124.field_1055);
    }

    /**
     * Closing rule for create and info; list never prints it and ends on separatorMid instead.
     */
    private static class_5250 separatorBottom() {
        return class_2561.method_43470("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501")
                .method_27695(class_124.field_1063, class_124.field_1055);
    }
}
