// Stand-in for the akme mobile math helpers, which no registry serves: an integer power that
// also takes negative exponents (2^-2 = 0.25).
package akme.mobile.util;

public class MathUtil {

    private MathUtil() {
    }

    public static double pow(double base, int exponent) {
        double result = 1.0;
        int n = Math.abs(exponent);
        for (int i = 0; i < n; i++) {
            result *= base;
        }
        return exponent < 0 ? 1.0 / result : result;
    }
}
