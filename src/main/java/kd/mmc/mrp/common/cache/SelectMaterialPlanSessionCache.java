/*
 * Reads and stores per-user session values under one fixed form type, passing every call to
 * SelectPlanSessionCache's shared map.
 */
package kd.mmc.mrp.common.cache;

/**
 * 计算物料运算的会话缓存：按用户保存上次运算的取值
 */
public class SelectMaterialPlanSessionCache {
    private static final String TYPE = "mrp_selectmaterialplan";

    public static String getCache(String key) {
        return SelectPlanSessionCache.getCache(TYPE, key);
    }

    public static void putCache(String key, String value) {
        SelectPlanSessionCache.putCache(TYPE, key, value);
    }
}
