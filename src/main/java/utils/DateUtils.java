package utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DateUtils {

    /**
     * Compares two "yyyy-MM-dd HH:mm" times (seconds after them are ignored) and says so as text:
     * "c1小于c2", "c1等于c2" or "c1大于c2"; "" when one cannot be read.
     */
    public static String timeCompare(String c1, String c2) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            int r = format.parse(c1).compareTo(format.parse(c2));
            return r < 0 ? "c1小于c2" : r == 0 ? "c1等于c2" : "c1大于c2";
        } catch (ParseException e) {
            return "";
        }
    }
}
