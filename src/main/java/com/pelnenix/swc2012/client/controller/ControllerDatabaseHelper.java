/*
 * Declares an empty class with no fields or methods.
 */
package com.pelnenix.swc2012.client.controller;

public class ControllerDatabaseHelper {
}
