/*
 * valueOf uses each double's shortest decimal text, so the sum or difference is exact before it
 * becomes a double again.
 */
package utils;

import java.math.BigDecimal;

/** Money sums without binary rounding noise (0.1 + 0.2 gives 0.3). */
public class BigDecimalUtils {

    public static double add(double a, double b) {
        return BigDecimal.valueOf(a).add(BigDecimal.valueOf(b)).doubleValue();
    }

    public static double sub(double a, double b) {
        return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).doubleValue();
    }
}
