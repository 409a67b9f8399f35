/*
 * Holds a table from a player's Pokémon level to a boss level, stored as pretty-printed JSON under
 * the Fabric config directory. init must run first: it fixes the file location, creates the
 * folder, and then either loads the file or writes the built-in table to it. Until init has run,
 * loadFromFile only fills the built-in table in memory and saveToFile does nothing. Every lookup
 * reads the one static levelMapping map, which loading, setLevelMapping and the default generator
 * replace or refill.
 */
package com.dalvarex.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;

/**
 * All members are static, so one table is shared by every caller in the process.
 */
public class LevelMappingJsonConfig {
    // 格式化的json序列化工具
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    // JSON文件路径
    private static File CONFIG_FILE;
    // 存储等级映射关系
    private static Map<Integer, Integer> levelMapping = new HashMap<>();
    /**
     * 初始化配置文件，如果不存在则创建默认配置
     * @param server Minecraft服务器实例
     */
    public static void init(MinecraftServer server) {
        // The path is resolved only here; CONFIG_FILE stays null until init runs, and both
        // loadFromFile and saveToFile check for that.
        CONFIG_FILE = FabricLoader.getInstance().getConfigDir().resolve("dalvarex/level-mapping.json").toFile();
        if (!CONFIG_FILE.getParentFile().exists()) {
            CONFIG_FILE.getParentFile().mkdirs();
        }
        if (CONFIG_FILE.exists()) {
            loadFromFile();
        } else {
            generateDefaultMapping();
            saveToFile();
        }
    }
    /**
     * 从JSON文件加载等级映射关系
     */
    public static void loadFromFile() {
        if (CONFIG_FILE == null) {
            generateDefaultMapping();
            return;
        }
        // Gson needs the full generic type so that the JSON object's string keys, such as "15",
        // are turned into Integer keys.
        Type mapType = new TypeToken<Map<Integer, Integer>>(){}.getType();
        try (FileReader reader = new FileReader(CONFIG_FILE)) {
            levelMapping = GSON.fromJson(reader, mapType);
            // An empty file or a JSON null makes fromJson return null; the empty map put in its
            // place makes every lookup return -1 instead of falling back to the built-in table.
            if (levelMapping == null) {
                levelMapping = new HashMap<>();
            }
        } catch (IOException | JsonParseException e) {
            // On a read error or malformed JSON the built-in table is kept in memory but not
            // written back, so the file on disk stays as it was.
            generateDefaultMapping();
        }
    }

    /**
     * 将等级映射关系保存到JSON文件
     */
    public static void saveToFile() {
        if (CONFIG_FILE == null) {
            return;
        }
        // Opening the writer truncates the file, and an IOException is swallowed, so the in-memory
        // table keeps the new values even when the write fails.
        try (FileWriter writer = new FileWriter(CONFIG_FILE)) {
            GSON.toJson(levelMapping, writer);
        } catch (IOException ignored) {
        }
    }

    /**
     * 生成默认的等级映射关系
     */
    private static void generateDefaultMapping() {
        // Each band of ten levels adds a larger offset, and the offsets 1, 3, 6, 10 up to 55 are
        // the triangular numbers: 15 maps to 18, 55 to 76 and 100 to 155. Levels outside 1 to 100
        // get no entry.
        levelMapping.clear();
        for (int i = 1; i <= 10; i++) levelMapping.put(i, i + 1);
        for (int i = 11; i <= 20; i++) levelMapping.put(i, i + 3);
        for (int i = 21; i <= 30; i++) levelMapping.put(i, i + 6);
        for (int i = 31; i <= 40; i++) levelMapping.put(i, i + 10);
        for (int i = 41; i <= 50; i++) levelMapping.put(i, i + 15);
        for (int i = 51; i <= 60; i++) levelMapping.put(i, i + 21);
        for (int i = 61; i <= 70; i++) levelMapping.put(i, i + 28);
        for (int i = 71; i <= 80; i++) levelMapping.put(i, i + 36);
        for (int i = 81; i <= 90; i++) levelMapping.put(i, i + 45);
        for (int i = 91; i <= 100; i++) levelMapping.put(i, i + 55);
    }
    
    /**
     * 根据玩家宝可梦等级获取对应的BOSS宝可梦等级
     * @param playerLevel 玩家宝可梦等级
     * @return BOSS宝可梦等级，如果找不到映射则返回-1
     */
    public static int getBossLevel(int playerLevel) {
        // Level 0, negative levels and any level the table lacks all give -1, so callers must
        // treat -1 as no mapping.
        return levelMapping.getOrDefault(playerLevel, -1);
    }

    public static Map<Integer, Integer> getLevelMapping() {
        // A copy is returned, so callers cannot change the shared table except through
        // setLevelMapping.
        return new HashMap<>(levelMapping);
    }

    public static void setLevelMapping(Map<Integer, Integer> newMapping) {
        // The argument is copied, so later changes by the caller do not leak in, and a null
        // argument throws from the HashMap constructor. Before init, the new table is kept in
        // memory only.
        levelMapping = new HashMap<>(newMapping);
        saveToFile();
    }

    /**
     * 重新加载等级映射关系
     */
    public static void reloadLevelMapping() {
        // Rereads the file only; a read or parse failure leaves the built-in table in memory.
        loadFromFile();
    }
}
