package com.dortefen.crm.qudao.api.tools;

/**
 * 数值工具
 */
public class MathUtil {

    /**
     * Limits value to [min, max], e.g. clamp(120, 0, 100) gives 100 and clamp(-5, 0, 100) gives 0.
     */
    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
