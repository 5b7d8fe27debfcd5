package com.pelnenix.swc2012.client.model.map;

/**
 * Contains inheritable static constants for the ImageMapView and its family.
 */
public interface MapViewConstants {

	/** Final boolean for whether or not we're in DEBUG mode */
	static final boolean DEBUGMODE = false;

	/** Default duration in milliseconds for animations */
	static final int ANIMATION_DURATION_DEFAULT = 1000;
	
	/** Half-second animation duration */
    static final int ANIMATION_DURATION_SHORT = 500;
	
	/** Two second animation duration */
    static final int ANIMATION_DURATION_LONG = 2000;
	
	/** Low animation frame count */
    static final int ANIMATION_SMOOTHNESS_LOW = 4;
	
	/** Default animation frame count */
	static final int ANIMATION_SMOOTHNESS_DEFAULT = 10;

	/** High animation frame count */
	static final int ANIMATION_SMOOTHNESS_HIGH = 20;

	/**
	 * Integer.MIN_VALUE negates to itself, so test for it with == before doing arithmetic on a
	 * value that may be unset.
	 */
	static final int NOT_SET = Integer.MIN_VALUE;

}
