/*
 * Formats the current local date and time, with its zone, in one fixed pattern using US locale
 * symbols.
 */
package condition.core.com.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

    /**
     * Current local time, e.g. "2024-03-01 14:05:09 GMT+05:30".
     */
    public static String getDate_yyyyMMddHHmmsszzz() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz", Locale.US).format(new Date());
    }
}
