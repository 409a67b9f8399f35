/*
 * Gives a boss entity a coloured glow when its definition names a glow colour. The entity joins a
 * scoreboard team named after the resolved colour, which is created with that colour on first use.
 * It then receives a glow effect of maximum duration with no particles.
 */
package com.dalvarex.util.boss;

import com.dalvarex.data.PokemonBossDefinition;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_3218;

/**
 * Boss 发光特殊效果管理
 * 负责为 Boss 实体应用发光效果
 */
public class BossGlowService {

    /** 默认发光颜色 */
    private static final class_124 DEFAULT_GLOW_COLOR = class_124.field_1068;

    /**
     * 为指定的 Boss 实体应用发光效果，前提是该定义配置了发光颜色。
     *
     * @param definition Boss 定义
     * @param bossEntity 对应的实体
     * @param pokemon Pokemon 对象
     * @param level 服务端世界
     */
    public static void applyIfEnabled(PokemonBossDefinition definition, PokemonEntity bossEntity, Pokemon pokemon, class_3218 level) {
        // A missing definition, or a glow value that is null or blank, leaves the entity
        // untouched.
        if (definition == null) {
            return;
        }
        String glowColor = definition.glow();

        boolean shouldGlow = (glowColor != null && !glowColor.isBlank());
        if (!shouldGlow) {
            return;
        }

        applyGlow(bossEntity, pokemon, level, glowColor);
    }

    /**
     * 应用发光效果
     */
    private static void applyGlow(PokemonEntity bossEntity, Pokemon pokemon, class_3218 level, String colorName) {
        // Any missing argument skips the glow without touching the scoreboard.
        if (bossEntity == null || pokemon == null || level == null) {
            return;
        }

        // 获取发光颜色
        class_124 glowColor = resolveGlowColor(colorName);

        // 每种颜色对应一个 Boss 发光队伍，队伍颜色决定发光颜色
        String teamName = "boss_glow_" + glowColor.method_537();
        // Teams are shared per colour. The first boss of a colour creates the team and sets its
        // colour, and later bosses reuse it.
        class_269 scoreboard = level.method_14170();
        class_268 team = scoreboard.method_1153(teamName);
        if (team == null) {
            team = scoreboard.method_1171(teamName);
            team.method_1141(glowColor);
        }

        // The entity joins by its scoreboard name, and the team colour is what tints the glow.
        scoreboard.method_1172(bossEntity.method_5820(), team);

        // 应用发光效果
        class_1293 glowEffect = new class_1293(
                class_1294.field_5912,
                Integer.MAX_VALUE, // 持续时间（无限）
                0, // 等级
                false, // 非环境效果
                false // 不显示粒子
        );

        // Integer.MAX_VALUE ticks keeps the effect from running out in practice.
        bossEntity.method_6092(glowEffect);
    }

    /**
     * 解析发光颜色
     */
    private static class_124 resolveGlowColor(String colorName) {
        // An unrecognised name, or a formatting value that is not a colour, falls back to
        // DEFAULT_GLOW_COLOR instead of failing.
        class_124 color = class_124.method_533(colorName);
        // 如果找不到或不是颜色，使用默认颜色
        if (color == null || !color.method_543()) {
            return DEFAULT_GLOW_COLOR;
        }
        return color;
    }
}
