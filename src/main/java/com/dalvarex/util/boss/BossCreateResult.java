package com.dalvarex.util.boss;

import com.cobblemon.mod.common.pokemon.Pokemon;

/**
 * Boss 创建结果。
 *
 * <p>当定义校验或实例化失败时，返回结构化错误（字段路径 + i18n 错误键与参数）。
 * <p>成功时携带最终构建出的 {@link Pokemon} 实例。
 */
public record BossCreateResult(
        Pokemon pokemon,
        String fieldPath,
        String errorKey,
        Object[] errorArgs
) {
    /**
     * 构造成功结果。
     */
    public static BossCreateResult success(Pokemon pokemon) {
        // Empty strings and an empty array keep the fields non-null on success.
        return new BossCreateResult(pokemon, "", "", new Object[0]);
    }

    /**
     * 构造失败结果。
     *
     * @param fieldPath 出错字段路径。
     * @param errorKey i18n 错误键。
     * @param errorArgs 错误键参数。
     */
    public static BossCreateResult fail(String fieldPath, String errorKey, Object... errorArgs) {
        // Blank inputs are replaced with "unknown" and "boss.error.unknown" so error reporting
        // always has a key to show.
        return new BossCreateResult(
                null,
                fieldPath == null || fieldPath.isBlank() ? "unknown" : fieldPath,
                errorKey == null || errorKey.isBlank() ? "boss.error.unknown" : errorKey,
                errorArgs == null ? new Object[0] : errorArgs
        );
    }

    /**
     * 判断当前结果是否创建成功。
     */
    public boolean isSuccess() {
        // Success depends only on pokemon being non-null. The error fields are not checked.
        return pokemon != null;
    }
}
