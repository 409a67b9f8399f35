/*
 * Holds the boss shield settings in one shared instance filled from a TOML file under the Fabric
 * config directory. load writes the file from the current values if it is absent, converts the
 * TOML into a temporary object, restores a missing override list, clamps a negative layer count,
 * and copies the three values into INSTANCE. getMoveLayerOverrides turns the stored `move=layers`
 * strings into a lookup map on each call, so callers see whatever the last load or reload put
 * there.
 */
package com.dalvarex.config;

import com.moandjiezana.toml.Toml;
import com.moandjiezana.toml.TomlWriter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

public class PokemonBossShieldConfig {
    /**
     * Resolved when the class initializes, so the Fabric loader must be available before this
     * class is first used; the dalvarex folder is created by save, not here.
     */
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("dalvarex/boss-shield.toml");

    /**
     * load overwrites this object's fields in place rather than replacing it, so references held
     * elsewhere see reloaded values.
     */
    public static final PokemonBossShieldConfig INSTANCE = new PokemonBossShieldConfig();

    /** 是否启用魔王护盾系统。 */
    public boolean enableBossShield = true;
    /** 克制属性对应的护盾层数，小于 0 时按 0 处理。 */
    public int superEffectiveLayers = 2;
    /**
     * 技能层数覆盖配置。
     * 格式：movename=层数，例如：sheercold=3
     */
    public List<String> moveLayerOverrides = Arrays.asList(
        "sheercold=3",
        "fissure=3",
        "guillotine=3",
        "horndrill=3",
        "superfang=1",
        "naturesmadness=1",
        "ruination=1",
        "finalgambit=1",
        "endeavor=1",
        "painsplit=1",
        "perishsong=2",
        "destinybond=2",
        "saltcure=1",
        "leechseed=1",
        "curse=1",
        "nightmare=1",
        "bind=1",
        "clamp=1",
        "firespin=1",
        "whirlpool=1",
        "wrap=1",
        "infestation=1",
        "magmastorm=1",
        "sandtomb=1",
        "snaptrap=1",
        "thundercage=1"
    );

    private PokemonBossShieldConfig() {
    }

    /**
     * 加载魔王护盾配置，并把关键值复制到单例中。
     */
    public static void load() {
        File configFile = CONFIG_PATH.toFile();
        Toml toml = new Toml();
        if (!configFile.exists()) {
            // On first run this writes INSTANCE's current field values to disk, and the empty Toml
            // object is converted below instead of the new file being reread.
            save();
        } else {
            toml = toml.read(configFile);
        }

        PokemonBossShieldConfig config = toml.to(PokemonBossShieldConfig.class);
        // A file without this key can leave the list null, so the defaults are restored; a list
        // from Arrays.asList is fixed-size, so entries cannot be added or removed through it.
        if (config.moveLayerOverrides == null) {
            config.moveLayerOverrides = Arrays.asList(
                "sheercold=3",
                "fissure=3",
                "guillotine=3",
                "horndrill=3",
                "superfang=1",
                "naturesmadness=1",
                "ruination=1",
                "finalgambit=1",
                "endeavor=1",
                "painsplit=1",
                "perishsong=2",
                "destinybond=2",
                "saltcure=1",
                "leechseed=1",
                "curse=1",
                "nightmare=1",
                "bind=1",
                "clamp=1",
                "firespin=1",
                "whirlpool=1",
                "wrap=1",
                "infestation=1",
                "magmastorm=1",
                "sandtomb=1",
                "snaptrap=1",
                "thundercage=1"
            );
        }
        // Clamped rather than rejected, so a configured -2 becomes 0 layers; the clamped value
        // lives only in memory and the file is not rewritten.
        if (config.superEffectiveLayers < 0) {
            config.superEffectiveLayers = 0;
        }

        INSTANCE.enableBossShield = config.enableBossShield;
        INSTANCE.superEffectiveLayers = config.superEffectiveLayers;
        INSTANCE.moveLayerOverrides = config.moveLayerOverrides;
    }

    /**
     * 将当前单例配置写回 TOML 文件。
     */
    public static void save() {
        try {
            Path parentDir = CONFIG_PATH.getParent();
            if (parentDir != null && !Files.exists(parentDir)) {
                Files.createDirectories(parentDir);
            }
            TomlWriter writer = new TomlWriter();
            writer.write(INSTANCE, CONFIG_PATH.toFile());
        } catch (IOException exception) {
            // Wraps the checked IOException so a failed write reaches the caller as an unchecked
            // error, including load on first run.
            throw new RuntimeException("Failed to save boss shield config", exception);
        }
    }

    /**
     * 重新加载魔王护盾配置。
     */
    public static void reload() {
        load();
    }

    /**
     * 将 `move=layers` 格式的覆盖配置拆成映射表。
     */
    public static Map<String, Integer> getMoveLayerOverrides() {
        List<String> raw = INSTANCE.moveLayerOverrides;
        if (raw == null || raw.isEmpty()) {
            return Collections.emptyMap();
        }

        // LinkedHashMap keeps the list order; for a duplicate move the later amount replaces the
        // earlier one, but the key keeps its first position.
        Map<String, Integer> result = new LinkedHashMap<>();
        for (String entry : raw) {
            if (entry == null) {
                continue;
            }

            String line = entry.trim();
            if (line.isEmpty()) {
                continue;
            }

            int split = line.indexOf('=');
            // Splits at the first '=' and needs text on both sides, so "=3" and "fissure=" are
            // skipped; "a=b=3" passes here, but its amount "b=3" fails to parse below.
            if (split <= 0 || split >= line.length() - 1) {
                continue;
            }

            // Lowercasing with Locale.ROOT turns " SheerCold = 3 " into sheercold mapped to 3
            // whatever the system locale is.
            String moveId = line.substring(0, split).trim().toLowerCase(Locale.ROOT);
            String amountRaw = line.substring(split + 1).trim();
            if (moveId.isEmpty() || amountRaw.isEmpty()) {
                continue;
            }

            try {
                // Non-numeric or out-of-int-range amounts throw NumberFormatException and the
                // entry is dropped; negative amounts are dropped too, while 0 is kept.
                int layers = Integer.parseInt(amountRaw);
                if (layers < 0) {
                    continue;
                }
                result.put(moveId, layers);
            } catch (NumberFormatException ignored) {
            }
        }
        return result;
    }
}
