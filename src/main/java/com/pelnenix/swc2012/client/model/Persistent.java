/*
 * Declares an empty interface with no members, which can serve only as a type marker.
 */
package com.pelnenix.swc2012.client.model;

public interface Persistent {
}
