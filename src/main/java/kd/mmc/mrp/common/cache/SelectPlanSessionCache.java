package kd.mmc.mrp.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;

/**
 * 选单计划的会话缓存：按用户和单据类型保存上次运算的取值
 */
public class SelectPlanSessionCache {
    private static final Map<String, String> CACHE = new ConcurrentHashMap<>();

    private static String cacheKey(String entityType, String key) {
        return RequestContext.get().getCurrUserId() + "/" + entityType + "/" + key;
    }

    /** The value last put for this form type and key by the current user, or null. */
    public static String getCache(String entityType, String key) {
        return CACHE.get(cacheKey(entityType, key));
    }

    public static void putCache(String entityType, String key, String value) {
        CACHE.put(cacheKey(entityType, key), value);
    }
}
