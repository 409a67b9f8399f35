/*
 * Holds the settings for boss level scaling in a singleton backed by boss-level.toml, and exposes
 * them through static getters. load creates the file from INSTANCE when it is missing, maps the
 * TOML onto a fresh object and copies every field into INSTANCE. It then clamps INSTANCE in place
 * with validateConfig. Once load has run, the getters return the validated values.
 */
package com.dalvarex.config;

import com.moandjiezana.toml.Toml;
import com.moandjiezana.toml.TomlWriter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Pokemon Boss等级配置
 * 使用TOML格式管理等级设置
 */
public class PokemonBossLevelConfig {
    /**
     * INSTANCE is declared before CONFIG_PATH; this order works because the constructor and field
     * initializers never touch the path.
     */
    public static final PokemonBossLevelConfig INSTANCE = new PokemonBossLevelConfig();
    
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir()
        .resolve("dalvarex/boss-level.toml");

    // 基础等级设置
    public double bossLevelMultiplier = 1.5;
    public int minBossLevel = 5;
    public int maxBossLevel = 200;
    
    // 等级计算方式
    public boolean includePCPokemon = true;
    public boolean scaleByMaxLevel = true;
    public boolean enableCustomLevelMapping = true;
    public boolean enableLevelRandom = true;

    // 允许为null的字段
    public Integer randomMin = -10;
    /**
     * randomMin and randomMax are boxed so they can hold null. validateConfig and the getters fall
     * back to -10 and 10 in that case.
     */
    public Integer randomMax = 10;

    private PokemonBossLevelConfig() {}

    /**
     * 加载配置
     */
    public static void load() {
        File configFile = CONFIG_PATH.toFile();
        Toml toml = new Toml();

        // 如果配置文件不存在，创建默认配置
        if (!configFile.exists()) {
            // When the file is missing, INSTANCE is written out and the empty Toml is mapped
            // instead of the new file.
            save();
        } else {
            toml = toml.read(configFile);
        }

        // Fields are copied one by one rather than replacing INSTANCE, and validation runs on
        // INSTANCE after the copy.
        PokemonBossLevelConfig loaded = toml.to(PokemonBossLevelConfig.class);
        
        // 复制配置值
        INSTANCE.bossLevelMultiplier = loaded.bossLevelMultiplier;
        INSTANCE.minBossLevel = loaded.minBossLevel;
        INSTANCE.maxBossLevel = loaded.maxBossLevel;
        INSTANCE.includePCPokemon = loaded.includePCPokemon;
        INSTANCE.scaleByMaxLevel = loaded.scaleByMaxLevel;
        INSTANCE.enableCustomLevelMapping = loaded.enableCustomLevelMapping;
        INSTANCE.enableLevelRandom = loaded.enableLevelRandom;
        INSTANCE.randomMin = loaded.randomMin;
        INSTANCE.randomMax = loaded.randomMax;

        // 验证配置
        validateConfig();
    }

    /**
     * 保存配置
     */
    public static void save() {
        try {
            Path parentDir = CONFIG_PATH.getParent();
            if (parentDir != null && !Files.exists(parentDir)) {
                Files.createDirectories(parentDir);
            }
            TomlWriter writer = new TomlWriter();
            writer.write(INSTANCE, CONFIG_PATH.toFile());
        } catch (IOException e) {
            throw new RuntimeException("Failed to save boss level config", e);
        }
    }

    /**
     * 重新加载配置
     */
    public static void reload() {
        load();
    }

    /**
     * 验证配置值的有效性
     */
    private static void validateConfig() {
        // 确保等级倍率在合理范围内
        INSTANCE.bossLevelMultiplier = Math.max(1.0, Math.min(10.0, INSTANCE.bossLevelMultiplier));
        
        // 确保等级边界合理
        INSTANCE.minBossLevel = Math.max(1, Math.min(100, INSTANCE.minBossLevel));
        // With the line above, minBossLevel ends in 1..100 and maxBossLevel in 50..200; for
        // example, a max of 300 becomes 200 and a min of 0 becomes 1.
        INSTANCE.maxBossLevel = Math.max(50, Math.min(200, INSTANCE.maxBossLevel));
        
        // 确保最小等级不大于最大等级
        if (INSTANCE.minBossLevel > INSTANCE.maxBossLevel) {
            // The minimum can only exceed the maximum when both fall in 50..100; for example, min
            // 80 and max 60 both end at 60.
            INSTANCE.minBossLevel = INSTANCE.maxBossLevel;
        }

        // 处理null值
        if (INSTANCE.randomMin == null) {
            // A null bound falls back to the field's default: -10 for randomMin here and 10 for
            // randomMax below.
            INSTANCE.randomMin = -10;
        }
        if (INSTANCE.randomMax == null) {
            INSTANCE.randomMax = 10;
        }
    }

    // 公共getter方法
    public static double getBossLevelMultiplier() {
        // The static getters read INSTANCE directly, so any read before load returns the field
        // initializers.
        return INSTANCE.bossLevelMultiplier;
    }

    public static int getMinBossLevel() {
        return INSTANCE.minBossLevel;
    }

    public static int getMaxBossLevel() {
        return INSTANCE.maxBossLevel;
    }

    public static boolean isIncludePCPokemon() {
        return INSTANCE.includePCPokemon;
    }

    public static boolean isScaleByMaxLevel() {
        return INSTANCE.scaleByMaxLevel;
    }

    public static boolean isEnableCustomLevelMapping() {
        return INSTANCE.enableCustomLevelMapping;
    }

    public static boolean isEnableLevelRandom() {
        return INSTANCE.enableLevelRandom;
    }

    public static int getRandomMin() {
        Integer value = INSTANCE.randomMin;
        // The null guard covers a null stored directly in the public field after load, and returns
        // the same default that validateConfig uses.
        return (value != null) ? value : -10;
    }

    public static int getRandomMax() {
        Integer value = INSTANCE.randomMax;
        return (value != null) ? value : 10;
    }
}
