package kd.mmc.mrp.utils;

/**
 * MRP通用工具
 */
public class MRPUtil {

    /**
     * Reads a number, or a text holding one, as an int; null or a text that is no number gives the
     * default.
     */
    public static int convert(Object value, int defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? defaultValue : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
