/*
 * Parses and formats forecast date columns as year/month/day text, with a new SimpleDateFormat on
 * each call so no formatter is shared between threads.
 */
package kd.mmc.mrp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 预测日期列的日期格式
 */
public class DateUtils {
    private static final String PATTERN = "yyyy/MM/dd";

    public static Date parseDate(String text) throws ParseException {
        return new SimpleDateFormat(PATTERN).parse(text);
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat(PATTERN).format(date);
    }
}
