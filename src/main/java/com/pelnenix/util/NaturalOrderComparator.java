package com.pelnenix.util;

import java.util.Comparator;

/**
 * Compares strings such as version numbers by runs: runs of digits by their numeric value, other
 * runs as text. So "1.9" < "1.10" and "1.2" < "1.2.1". A null string sorts before any other.
 */
public class NaturalOrderComparator implements Comparator<String> {

    public static final Comparator<String> NUMERICAL_ORDER = new NaturalOrderComparator();

    private NaturalOrderComparator() {
    }

    @Override
    public int compare(String first, String second) {
        if (first == null || second == null) {
            return first == null ? (second == null ? 0 : -1) : 1;
        }

        int i = 0;
        int j = 0;
        while (i < first.length() && j < second.length()) {
            int iEnd = runEnd(first, i);
            int jEnd = runEnd(second, j);
            boolean iDigits = Character.isDigit(first.charAt(i));
            boolean jDigits = Character.isDigit(second.charAt(j));

            int result;
            if (iDigits && jDigits) {
                result = compareNumbers(first.substring(i, iEnd), second.substring(j, jEnd));
            } else {
                result = first.substring(i, iEnd).compareTo(second.substring(j, jEnd));
            }
            if (result != 0) {
                return result;
            }

            i = iEnd;
            j = jEnd;
        }

        // The string with runs left over sorts after the other.
        return (first.length() - i) - (second.length() - j);
    }

    /**
     * Index just past the run of digits, or of non-digits, that starts at start.
     */
    private static int runEnd(String s, int start) {
        boolean digits = Character.isDigit(s.charAt(start));
        int end = start + 1;
        while (end < s.length() && Character.isDigit(s.charAt(end)) == digits) {
            end++;
        }
        return end;
    }

    /**
     * Compares two digit strings by value, without overflow for long runs.
     */
    private static int compareNumbers(String a, String b) {
        a = stripLeadingZeros(a);
        b = stripLeadingZeros(b);
        if (a.length() != b.length()) {
            return a.length() - b.length();
        }
        return a.compareTo(b);
    }

    private static String stripLeadingZeros(String digits) {
        int k = 0;
        while (k < digits.length() - 1 && digits.charAt(k) == '0') {
            k++;
        }
        return digits.substring(k);
    }
}
