package com.pelnenix.util;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * Casts without ClassCastException: each method returns the same instance, cast, or null when the
 * object is null or of another type.
 */
public class ClassCastHelper {

    public static HashMap<?, ?> safelyCastObjectToHashMap(Object theObject) {
        return theObject instanceof HashMap ? (HashMap<?, ?>) theObject : null;
    }

    public static Hashtable<?, ?> safelyCastObjectToHashtable(Object theObject) {
        return theObject instanceof Hashtable ? (Hashtable<?, ?>) theObject : null;
    }

    public static List<?> safelyCastObjectToList(Object theObject) {
        return theObject instanceof List ? (List<?>) theObject : null;
    }

    public static Set<?> safelyCastObjectToSet(Object theObject) {
        return theObject instanceof Set ? (Set<?>) theObject : null;
    }
}
