/*
 * Calls methods by name through reflection. componentsJoinedByStringUsingMethod calls a
 * no-argument method on each list element and joins the returned strings with a delimiter. The
 * performMethodWithObject(s) overloads call a named method on one target, or on each element of a
 * Vector, passing one argument or an argument array. Lookups use getDeclaredMethods of the runtime
 * class, so only methods declared in that exact class match, not inherited ones, and every
 * overload with the name is tried. Failures are logged and sent through ACRA's ErrorReporter as
 * silent exceptions instead of being thrown to the caller.
 */
package com.pelnenix.swc2012.client.helper;

import com.pelnenix.swc2012.client.model.SyncObject;
import com.pelnenix.util.CCLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;

import org.acra.ErrorReporter;

public class CollectionHelper {
	
	/**
	 * Returns null if any argument is null; an empty list gives an empty string.
	 */
	public static <T extends SyncObject>	String componentsJoinedByStringUsingMethod(List<T> components, String methodName, String delimiter) {
		String joined = null;
		if ((components != null) && (methodName != null) && (delimiter != null)) {
			StringBuffer joinedBuffer = new StringBuffer();
			int componentIndex = 0;
			
			for (T object : components) {
				// Only methods declared in the element's own class are found; an element whose
				// class inherits the method adds nothing.
				Method[] methods = object.getClass().getDeclaredMethods();
				
				for (int i = 0, methodsLen = methods.length; i < methodsLen; i++) {
					Method m = methods[i];
					if (m.getName().compareTo(methodName) == 0) {
						try {							
							Object[] params = null;
							// Passing a null parameter array invokes the method with no arguments.
							String value = (String)m.invoke(object, params);
														
							// no delimiter after the last component
							if (componentIndex != (components.size() - 1) ) {
								// For example, elements returning "a", "b" and "c" with "," give
								// "a,b,c".
								joinedBuffer.append(value + delimiter);
							} else {
								joinedBuffer.append(value);
							}
						} catch (IllegalArgumentException e) {
							CCLogger.error("CollectionHelper:performMethodWithObject " + m.getName() + " arg error " + e.getMessage());
							ErrorReporter.getInstance().handleSilentException(e);
						} catch (IllegalAccessException e) {					
							CCLogger.error("CollectionHelper:performMethodWithObject " + m.getName() + " access error " + e.getMessage());
							ErrorReporter.getInstance().handleSilentException(e);
						} catch (InvocationTargetException e) {
							CCLogger.error("CollectionHelper:performMethodWithObject " + m.getName() + " target error " + e.getMessage());
							ErrorReporter.getInstance().handleSilentException(e);
						}
					}
				}
				// The index advances for each element even when no method matched, so if the last
				// element has no such method, the result ends with the delimiter, as in "a,b,".
				componentIndex++;
			}
			
			joined = joinedBuffer.toString();
		} 

		return joined;
	}
	
	public static void performMethodWithObject(Object target, String methodName, Object theObject) {
		if ((target != null) && (methodName != null)) {
			// Every declared overload with this name is invoked with the single argument; an
			// overload with a different parameter count raises IllegalArgumentException, which is
			// logged and reported, and the loop goes on.
			Method[] methods = target.getClass().getDeclaredMethods();
			
			for (int i = 0, methodsLen = methods.length; i < methodsLen; i++) {
				Method m = methods[i];
				if (m.getName().compareTo(methodName) == 0) {
					try {
						// The result is discarded uncast, so any return type is accepted.
						m.invoke(target, theObject);
					} catch (IllegalArgumentException e) {
						CCLogger.error("CollectionHelper:performMethodWithObject " + m.getName() + " arg error " + e.getMessage());
						ErrorReporter.getInstance().handleSilentException(e);
					} catch (IllegalAccessException e) {					
						CCLogger.error("CollectionHelper:performMethodWithObject " + m.getName() + " access error " + e.getMessage());
						ErrorReporter.getInstance().handleSilentException(e);
					} catch (InvocationTargetException e) {
						CCLogger.error("CollectionHelper:performMethodWithObject " + m.getName() + " target error " + e.getMessage());
						ErrorReporter.getInstance().handleSilentException(e);
					}
				}
			}
		}
	}

	/**
	 * Applies the single-target version to each element; null elements are skipped by that
	 * method's null check.
	 */
	public static void performMethodWithObject(Vector<?> targets, String methodName, Object theObject) {
		if ((targets != null) && (methodName != null)) {
			for (int i = 0; i < targets.size(); i++) {
				Object possibleTarget = targets.elementAt(i);
				performMethodWithObject(possibleTarget, methodName, theObject);				
			}
		}
	}
	
	public static void performMethodWithObjects(Object target, String methodName, Object[] theObjects) {
		if ((target != null) && (methodName != null)) {
			Method[] methods = target.getClass().getDeclaredMethods();
			
			for (int i = 0, methodsLen = methods.length; i < methodsLen; i++) {
				Method m = methods[i];
				if (m.getName().compareTo(methodName) == 0) {
					try {
						// The array is passed as the argument list itself, so its length must
						// match the method's parameter count; a null array means no arguments.
						m.invoke(target, theObjects);
					} catch (IllegalArgumentException e) {
						CCLogger.error("CollectionHelper:performMethodWithObject " + m.getName() + " arg error " + e.getMessage());
						ErrorReporter.getInstance().handleSilentException(e);
					} catch (IllegalAccessException e) {					
						CCLogger.error("CollectionHelper:performMethodWithObject " + m.getName() + " access error " + e.getMessage());
						ErrorReporter.getInstance().handleSilentException(e);
					} catch (InvocationTargetException e) {
						CCLogger.error("CollectionHelper:performMethodWithObject " + m.getName() + " target error " + e.getMessage());
						ErrorReporter.getInstance().handleSilentException(e);
					}
				}
			}
		}
	}

	/**
	 * Applies the array-argument version to each element in index order.
	 */
	public static void performMethodWithObjects(Vector<?> targets, String methodName, Object[] theObjects) {
		if ((targets != null) && (methodName != null)) {
			for (int i = 0; i < targets.size(); i++) {
				Object possibleTarget = targets.elementAt(i);
				performMethodWithObjects(possibleTarget, methodName, theObjects);				
			}
		}
	}
}
