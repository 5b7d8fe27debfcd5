/*
 * Converts between Vectors and Object arrays and appends non-null elements to a Vector. None of
 * the methods throws on null input: toArray returns null for a null or empty Vector, fromArray
 * returns null for a null array, and both addAll variants return addTo untouched when either
 * argument is null.
 */
package com.pelnenix.util;

import java.util.Vector;

public class VectorUtility {

	public static Object[] toArray( Vector<?> vector ) {

		Object[] returnArray=null;

		if (vector != null && vector.size() != 0) {
			returnArray = new Object[vector.size()];
			vector.copyInto(returnArray);
		}

		return returnArray;
	}

	public static Vector<Object> fromArray( Object[] theArray ) {
		if ( theArray == null ) {
			return null;
		}

		int len = theArray.length;
		// Capacity is preset to the array length; null elements are kept here, unlike in addAll.
		Vector<Object> retval = new Vector<Object>(len);
		for ( int i =0; i<len; i++ ) {
			retval.addElement(theArray[i]);
		}

		return retval;
	}

	/**
	 * Adds all non-null objects in another vector to this one.
	 */
	public static Vector<Object> addAll( Vector<Object> addTo, Vector<?> addThese ) {

		if (addTo != null && addThese != null) {
			for (int i=0; i<addThese.size(); i++) {

				Object theObject = addThese.elementAt(i);
				// Nulls are skipped, so adding [a, null, b] appends two elements.
				if (theObject != null) {
					addTo.addElement(theObject);
				}
			}
		}

		return addTo;
	}


	/**
	 * Adds all non-null objects in an array to this vector.
	 */
	public static Vector<Object> addAll(Vector<Object> addTo, Object[] addThese) {

		if (addTo != null && addThese != null) {

			for (int i=0; i<addThese.length; i++) {

				Object theObject = addThese[i];
				if (theObject != null) {
					addTo.addElement(theObject);
				}
			}
		}

		return addTo;
	}

}
