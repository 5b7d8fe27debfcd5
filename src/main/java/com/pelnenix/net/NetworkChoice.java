/*
 * Integer codes for network connection types, with a lookup that turns a code into a short
 * upper-case label.
 */
package com.pelnenix.net;

public class NetworkChoice {
    public static final int CONNECTION_NONE = -1;
    public static final int CONNECTION_DEFAULT = 0;
    public static final int CONNECTION_BIS = 1;
    public static final int CONNECTION_BES = 2;
    public static final int CONNECTION_TCPIP = 3;
    public static final int CONNECTION_WIFI = 4;
    public static final int CONNECTION_SIMULATOR = 5;

    /**
     * Returns null for any code outside -1 to 5, so callers using the label must handle null.
     */
    public static String networkChoiceAsString(int connectionType) {
        switch (connectionType){
        case CONNECTION_NONE:
            return "NONE";
        case CONNECTION_DEFAULT:
            return "DEFAULT";
        case CONNECTION_BIS:
            return "BIS";
        case CONNECTION_BES:
            return "BES";
        case CONNECTION_TCPIP:
            // This is the only label that differs in form from its constant's name.
            return "TCP/IP";
        case CONNECTION_WIFI:
            return "WIFI";
        case CONNECTION_SIMULATOR:
            return "SIMULATOR";
        }
        return null;
    }
}
