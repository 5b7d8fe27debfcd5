/*
 * Named int codes for how the app ends: zero for a normal exit, and values in the nineties and 977
 * for failures.
 */
package com.pelnenix.util;

public class ExitCode {
    
    public static final int NORMAL = 0;
    public static final int ERROR_DB_DATA = 97;
    public static final int ERROR_UI = 96;
    public static final int ERROR_REFLECTION = 98;
    public static final int ERROR_GENERAL = 99;
    public static final int ERROR_DB_EVIRONMENT = 99;
    public static final int ERROR_DB_NO_EVENT_FOUND = 977;

}
