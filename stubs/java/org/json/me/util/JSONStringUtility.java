// Stand-in for the JSON ME string utility, which no registry serves: conversions between the
// web service's snake_case names and the app's camelCase properties and class names.
package org.json.me.util;

public class JSONStringUtility {

    private JSONStringUtility() {
    }

    /**
     * "mapDefaultIconColor" gives "map_default_icon_color", "MapSetting" gives "map_setting".
     */
    public static String underscoreString(String s) {
        return deCamelizeStringWithDelimiter(s, "_");
    }

    /**
     * "remote_tile_path" gives "remoteTilePath"; a name without underscores is unchanged.
     */
    public static String camelizeString(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(s.length());
        boolean upperNext = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '_') {
                // a leading underscore is dropped rather than capitalising the first letter
                upperNext = result.length() > 0;
            } else if (upperNext) {
                result.append(Character.toUpperCase(c));
                upperNext = false;
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * "map_setting" gives "MapSetting".
     */
    public static String stringToClassName(String s) {
        String camelized = camelizeString(s);
        if (camelized == null || camelized.length() == 0) {
            return camelized;
        }
        return Character.toUpperCase(camelized.charAt(0)) + camelized.substring(1);
    }

    /**
     * Lower case, with delimiter put before each capital that is not the first character:
     * ("MdEntityRelationship", "_") gives "md_entity_relationship".
     */
    public static String deCamelizeStringWithDelimiter(String s, String delimiter) {
        if (s == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(s.length() + 8);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isUpperCase(c)) {
                if (i > 0) {
                    result.append(delimiter);
                }
                result.append(Character.toLowerCase(c));
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }
}
