/*
 * On the pre-start of a battle with a boss Pokémon in it, picks one music event at random and sets
 * it as the battle theme for each player actor. When the battle is won or fled, it clears that
 * theme again if the config asks for it. Candidate tracks are gathered fresh for each battle:
 * first from the mod's bundled sounds.json, then from each resource pack folder or zip that
 * options.txt lists as enabled. A sound event counts as music if its key, its category or one of
 * its sound paths points at music. Every read is best-effort, so a failure only shrinks the
 * candidate pool, and an empty pool leaves the theme untouched.
 */
package com.dalvarex.server.listener;

import com.dalvarex.registry.BossConfig;
import com.dalvarex.util.boss.BossPokemonUtil;
import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFledEvent;
import com.cobblemon.mod.common.api.events.battles.BattleStartedEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import kotlin.Unit;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;

/**
 * 为 boss 对战播放随机战斗 BGM。
 */
public class PokemonBossBattleMusicListener {

    /**
     * Each handler returns Unit.INSTANCE for the Kotlin-typed event bus, and none keeps state
     * between battles, so one instance can serve every battle.
     */
    public void register() {
        CobblemonEvents.BATTLE_STARTED_PRE.subscribe(Priority.NORMAL, this::onBattleStarting);
        CobblemonEvents.BATTLE_VICTORY.subscribe(Priority.NORMAL, this::onBattleVictory);
        CobblemonEvents.BATTLE_FLED.subscribe(Priority.NORMAL, this::onBattleFled);
    }

    private Unit onBattleStarting(BattleStartedEvent.Pre event) {
        PokemonBattle battle = event.getBattle();
        // The config flag is checked first so the actors' teams are not scanned when the feature
        // is off; a battle with no boss keeps whatever theme it already had.
        if (!BossConfig.isBossBattleMusicEnabled() || !hasBoss(battle)) {
            return Unit.INSTANCE;
        }

        // Music is rescanned from the classpath and disk on each boss battle start, so a pack
        // becomes a candidate as soon as options.txt lists it, at the cost of file I/O during
        // battle start.
        Optional<class_2960> soundId = selectRandomBossMusic();
        // When no music is found, the existing theme stays as it is rather than being cleared.
        if (soundId.isEmpty()) {
            return Unit.INSTANCE;
        }

        setBossMusic(battle, soundId.get());
        return Unit.INSTANCE;
    }

    private Unit onBattleVictory(BattleVictoryEvent event) {
        stopBossMusic(event.getBattle());
        return Unit.INSTANCE;
    }

    private Unit onBattleFled(BattleFledEvent event) {
        stopBossMusic(event.getBattle());
        return Unit.INSTANCE;
    }

    private void stopBossMusic(PokemonBattle battle) {
        // Stopping also requires a boss in the battle, so ordinary battles that end never have
        // their theme touched.
        if (!BossConfig.shouldStopBossBattleMusicOnEnd() || !hasBoss(battle)) {
            return;
        }
        // Passing null is how the theme is cleared; setBossMusic forwards the value unchanged to
        // each player actor.
        setBossMusic(battle, null);
    }

    /**
     * 设置或停止 boss 战斗 BGM。
     */
    private void setBossMusic(PokemonBattle battle, class_2960 soundId) {
        if (battle == null) {
            return;
        }

        // Only actors that are PlayerBattleActor instances receive the theme; every other actor is
        // skipped.
        for (BattleActor actor : battle.getActors()) {
            if (actor instanceof PlayerBattleActor playerActor) {
                playerActor.setBattleTheme(soundId);
            }
        }
    }

    private Optional<class_2960> selectRandomBossMusic() {
        List<class_2960> music = findBossMusic();
        if (music.isEmpty()) {
            return Optional.empty();
        }
        // nextInt(size) returns an index in [0, size), so with three candidates each of 0, 1 and 2
        // is equally likely; the empty check above keeps nextInt from getting 0, which would
        // throw.
        return Optional.of(music.get(ThreadLocalRandom.current().nextInt(music.size())));
    }

    private List<class_2960> findBossMusic() {
        // The set drops duplicates, so an event defined both built in and in a pack is counted
        // once and gets no extra weight in the random pick; insertion order stays stable for the
        // list copy.
        Set<class_2960> music = new LinkedHashSet<>();
        collectBuiltInMusic(music);
        collectEnabledResourcePackMusic(music);
        // The copy into a list gives the index access that the random pick needs.
        return new ArrayList<>(music);
    }

    /**
     * Reads this mod's own sounds.json from the classpath under the fixed namespace "dalvarex".
     * Any read or parse failure only drops the built-in entries.
     */
    private void collectBuiltInMusic(Set<class_2960> music) {
        // A null stream means the file is not on the classpath, which is treated as having no
        // built-in music rather than as an error.
        try (InputStream inputStream = PokemonBossBattleMusicListener.class.getClassLoader()
                .getResourceAsStream("assets/dalvarex/sounds.json")) {
            if (inputStream == null) {
                return;
            }

            try (Reader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {
                collectMusicEvents("dalvarex", JsonParser.parseReader(reader).getAsJsonObject(), music);
            }
        } catch (Exception ignored) {
            // 解析失败时忽略，不影响对战开始。
        }
    }

    private void collectEnabledResourcePackMusic(Set<class_2960> music) {
        // The resourcepacks folder is resolved under the game directory reported by Fabric; if it
        // is not a directory, only built-in music is used.
        Path resourcePacksPath = FabricLoader.getInstance().getGameDir().resolve("resourcepacks");
        if (!Files.isDirectory(resourcePacksPath)) {
            return;
        }

        // The enabled names are read once before listing, so every pack path is tested against the
        // same set.
        Set<String> enabledResourcePacks = readEnabledResourcePacks();
        try (Stream<Path> paths = Files.list(resourcePacksPath)) {
            paths.filter(path -> isEnabledResourcePack(path, enabledResourcePacks))
                    .forEach(path -> collectMusicFromPack(path, music));
        } catch (IOException ignored) {
            // Missing or unreadable resource pack folders should not affect battle startup.
        }
    }

    private Set<String> readEnabledResourcePacks() {
        Path optionsPath = FabricLoader.getInstance().getGameDir().resolve("options.txt");
        if (!Files.isRegularFile(optionsPath)) {
            return Set.of();
        }

        try (Stream<String> lines = Files.lines(optionsPath, StandardCharsets.UTF_8)) {
            // Only the first resourcePacks: line is used; a missing line or any read or parse
            // error gives an empty set, and isEnabledResourcePack then rejects every pack.
            return lines.filter(line -> line.startsWith("resourcePacks:"))
                    .findFirst()
                    .map(this::parseEnabledResourcePacks)
                    .orElse(Set.of());
        } catch (Exception ignored) {
            return Set.of();
        }
    }

    private Set<String> parseEnabledResourcePacks(String resourcePacksLine) {
        Set<String> enabledResourcePacks = new LinkedHashSet<>();
        // The text after the prefix is parsed as JSON: resourcePacks:["vanilla","file/Boss.zip"]
        // yields {vanilla, file/Boss.zip}, while a non-array value gives an empty set and
        // non-primitive elements are dropped.
        String json = resourcePacksLine.substring("resourcePacks:".length());
        // Malformed JSON throws here, and readEnabledResourcePacks catches it and returns an empty
        // set.
        JsonElement element = JsonParser.parseString(json);
        if (!element.isJsonArray()) {
            return enabledResourcePacks;
        }

        for (JsonElement packElement : element.getAsJsonArray()) {
            if (packElement.isJsonPrimitive()) {
                enabledResourcePacks.add(packElement.getAsString());
            }
        }
        return enabledResourcePacks;
    }

    private boolean isEnabledResourcePack(Path packPath, Set<String> enabledResourcePacks) {
        // An empty enabled set excludes all packs, so without a readable options.txt only built-in
        // music is used, never every pack in the folder.
        if (enabledResourcePacks == null || enabledResourcePacks.isEmpty()) {
            return false;
        }

        String fileName = packPath.getFileName().toString();
        // Both the file/-prefixed form and the bare name are accepted, so a pack named Boss.zip
        // matches either "file/Boss.zip" or "Boss.zip".
        return enabledResourcePacks.contains("file/" + fileName) || enabledResourcePacks.contains(fileName);
    }

    private void collectMusicFromPack(Path packPath, Set<class_2960> music) {
        if (Files.isDirectory(packPath)) {
            collectMusicFromDirectoryPack(packPath, music);
            return;
        }

        // Lowercasing lets .ZIP match as well; entries that are neither directories nor zips are
        // ignored.
        String fileName = packPath.getFileName().toString().toLowerCase();
        if (fileName.endsWith(".zip")) {
            collectMusicFromZipPack(packPath, music);
        }
    }

    private void collectMusicFromDirectoryPack(Path packPath, Set<class_2960> music) {
        Path assetsPath = packPath.resolve("assets");
        if (!Files.isDirectory(assetsPath)) {
            return;
        }

        // Files.walk descends through all levels, so every file named sounds.json below assets is
        // found, and readDirectorySoundsJson then decides its namespace.
        try (Stream<Path> paths = Files.walk(assetsPath)) {
            paths.filter(path -> path.getFileName().toString().equals("sounds.json"))
                    .forEach(path -> readDirectorySoundsJson(assetsPath, path, music));
        } catch (IOException ignored) {
            // Resource pack reading is best-effort and should not affect battle startup.
        }
    }

    private void readDirectorySoundsJson(Path assetsPath, Path soundsJsonPath, Set<class_2960> music) {
        // The namespace is the first folder under assets: assets/foo/sounds.json gives
        // foo/sounds.json and namespace foo. A sounds.json directly in assets has only one name
        // and is skipped; assets/foo/sub/sounds.json is also read under foo.
        Path relativePath = assetsPath.relativize(soundsJsonPath);
        if (relativePath.getNameCount() < 2) {
            return;
        }

        String namespace = relativePath.getName(0).toString();
        try (Reader reader = Files.newBufferedReader(soundsJsonPath, StandardCharsets.UTF_8)) {
            collectMusicEvents(namespace, JsonParser.parseReader(reader).getAsJsonObject(), music);
        } catch (Exception ignored) {
            // Ignore malformed third-party resource packs; built-in fallback still works.
        }
    }

    private void collectMusicFromZipPack(Path packPath, Set<class_2960> music) {
        // The zip stays open for the whole stream, because readZipSoundsJson reads each entry from
        // it inside forEach.
        try (ZipFile zipFile = new ZipFile(packPath.toFile())) {
            zipFile.stream()
                    .filter(entry -> !entry.isDirectory())
                    .filter(entry -> isSoundsJsonEntry(entry.getName()))
                    .forEach(entry -> readZipSoundsJson(zipFile, entry, music));
        } catch (IOException ignored) {
            // Invalid or unavailable zip packs should not affect battle startup.
        }
    }

    private boolean isSoundsJsonEntry(String entryName) {
        // After backslashes become slashes, the three-part split keeps only
        // assets/<namespace>/sounds.json: assets/foo/sounds.json splits into assets, foo and
        // sounds.json, while deeper entries have more parts and are skipped.
        String normalizedName = entryName.replace('\\', '/');
        return normalizedName.startsWith("assets/")
                && normalizedName.endsWith("/sounds.json")
                && normalizedName.split("/").length == 3;
    }

    private void readZipSoundsJson(ZipFile zipFile, ZipEntry entry, Set<class_2960> music) {
        String[] parts = entry.getName().replace('\\', '/').split("/");
        // parts always has three elements here because isSoundsJsonEntry filtered the entries, so
        // index 1 is the namespace folder.
        String namespace = parts[1];
        try (InputStream inputStream = zipFile.getInputStream(entry);
                Reader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {
            // If the root is not a JSON object, getAsJsonObject throws; that is caught, and only
            // this file's entries are lost.
            collectMusicEvents(namespace, JsonParser.parseReader(reader).getAsJsonObject(), music);
        } catch (Exception ignored) {
            // Ignore malformed third-party resource packs; built-in fallback still works.
        }
    }

    private void collectMusicEvents(String namespace, JsonObject soundsJson, Set<class_2960> music) {
        // Each top-level key is a sound event name, and only the ones isMusicEvent accepts are
        // added.
        for (Map.Entry<String, JsonElement> entry : soundsJson.entrySet()) {
            if (!isMusicEvent(entry.getKey(), entry.getValue())) {
                continue;
            }

            // The id is built as namespace:key, so namespace dalvarex and key music.boss give
            // dalvarex:music.boss; a null result from the parse is skipped.
            class_2960 soundId = class_2960.method_12829(namespace + ":" + entry.getKey());
            if (soundId != null) {
                music.add(soundId);
            }
        }
    }

    private boolean isMusicEvent(String eventPath, JsonElement eventDefinition) {
        // The key alone can decide: both music.boss and boss.music match without the definition
        // being looked at.
        if (eventPath.startsWith("music") || eventPath.contains(".music")) {
            return true;
        }

        if (!eventDefinition.isJsonObject()) {
            return false;
        }

        JsonObject eventObject = eventDefinition.getAsJsonObject();
        JsonElement category = eventObject.get("category");
        // A category equal to "music", in any letter case, is enough; only when it is missing do
        // the sound paths get checked.
        if (category != null && category.isJsonPrimitive() && "music".equalsIgnoreCase(category.getAsString())) {
            return true;
        }

        JsonElement sounds = eventObject.get("sounds");
        if (sounds == null || !sounds.isJsonArray()) {
            return false;
        }

        for (JsonElement sound : sounds.getAsJsonArray()) {
            String soundName = getSoundName(sound);
            // A sound matches when its path lies under a music folder, with or without a
            // namespace: music/boss, mymod:music/boss and records/music/x all match.
            if (soundName.startsWith("music/") || soundName.contains(":music/") || soundName.contains("/music/")) {
                return true;
            }
        }
        return false;
    }

    /**
     * A sound entry may be a plain string or an object with a name field; anything else gives the
     * empty string, which never passes the music tests.
     */
    private String getSoundName(JsonElement sound) {
        if (sound.isJsonPrimitive()) {
            return sound.getAsString();
        }
        if (sound.isJsonObject()) {
            JsonElement name = sound.getAsJsonObject().get("name");
            if (name != null && name.isJsonPrimitive()) {
                return name.getAsString();
            }
        }
        return "";
    }

    private boolean hasBoss(PokemonBattle battle) {
        if (battle == null) {
            return false;
        }

        // The search stops at the first boss found on any side; null original Pokémon are skipped.
        for (BattleActor actor : battle.getActors()) {
            for (BattlePokemon battlePokemon : actor.getPokemonList()) {
                Pokemon pokemon = battlePokemon.getOriginalPokemon();
                if (pokemon != null && BossPokemonUtil.isBoss(pokemon)) {
                    return true;
                }
            }
        }
        return false;
    }
}
