/*
 * Keeps the boss spawn timing settings in one shared instance loaded from a TOML file under the
 * Fabric config directory. load writes the file if it is missing, converts it, copies every field
 * into INSTANCE and then clamps them in validateConfig, so values read from INSTANCE after load
 * are within range.
 */
package com.dalvarex.config;

import com.moandjiezana.toml.Toml;
import com.moandjiezana.toml.TomlWriter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public class PokemonBossSpawnConfig {
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("dalvarex/boss-spawn.toml");

    public static final PokemonBossSpawnConfig INSTANCE = new PokemonBossSpawnConfig();

    /** 是否启用 Boss 自动刷新系统。 */
    public boolean enableBossSpawn = true;
    /** Boss 刷新检查间隔，单位为 tick。 */
    public int checkIntervalTicks = 12000;
    /** 每轮刷新检查尝试生成 Boss 的概率。 */
    public double spawnChance = 0.1;
    /** 是否启用刷新时间随机。 */
    public boolean enableSpawnTimeRandom = true;
    /** 随机值下限（1～10000）。 */
    public int randomValueMin = 1000;
    /** 随机值上限，不小于下限且不超过 10000。 */
    public int randomValueMax = 3000;
    /** 刷新频率（0～100）。 */
    public int spawnFrequency = 1;

    private PokemonBossSpawnConfig() {
    }

    /**
     * 加载 Boss 刷新配置，并校验字段边界。
     */
    public static void load() {
        File configFile = CONFIG_PATH.toFile();
        Toml toml = new Toml();
        if (!configFile.exists()) {
            // When the file is absent, this writes INSTANCE's current values, and the empty Toml
            // object is converted below instead.
            save();
        } else {
            toml = toml.read(configFile);
        }

        PokemonBossSpawnConfig config = toml.to(PokemonBossSpawnConfig.class);
        if (config == null) {
            // Falls back to a fresh object whose field initializers supply the defaults.
            config = new PokemonBossSpawnConfig();
        }

        INSTANCE.enableBossSpawn = config.enableBossSpawn;
        INSTANCE.checkIntervalTicks = config.checkIntervalTicks;
        INSTANCE.spawnChance = config.spawnChance;
        INSTANCE.enableSpawnTimeRandom = config.enableSpawnTimeRandom;
        INSTANCE.randomValueMin = config.randomValueMin;
        INSTANCE.randomValueMax = config.randomValueMax;
        INSTANCE.spawnFrequency = config.spawnFrequency;

        // Clamping runs after the copy and only in memory; the file keeps whatever values were
        // written in it.
        validateConfig();
    }

    /**
     * 校验刷新间隔、概率和频率字段，避免非法配置破坏运行逻辑。
     */
    private static void validateConfig() {
        // Each value is pinned into its range: an interval of 50 ticks becomes 100, 100000 becomes
        // 72000, and a chance of 1.5 becomes 1.0.
        INSTANCE.checkIntervalTicks = Math.max(100, Math.min(72000, INSTANCE.checkIntervalTicks));
        INSTANCE.spawnChance = Math.max(0.0, Math.min(1.0, INSTANCE.spawnChance));
        INSTANCE.randomValueMin = Math.max(1, Math.min(10000, INSTANCE.randomValueMin));
        // Must run after the min line, because max is raised to the already clamped min; min 1000
        // with max 500 gives max 1000.
        INSTANCE.randomValueMax = Math.max(INSTANCE.randomValueMin, Math.min(10000, INSTANCE.randomValueMax));
        INSTANCE.spawnFrequency = Math.max(0, Math.min(100, INSTANCE.spawnFrequency));
    }

    /**
     * 持久化当前 Boss 刷新配置单例。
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
            throw new RuntimeException("Failed to save boss spawn config", exception);
        }
    }

    /**
     * 重新加载 Boss 刷新配置文件。
     */
    public static void reload() {
        load();
    }
}
