/*
 * Language selectors for GetLocationNameFunction.call; TYPE_NONE and TYPE_SYSTEM both use the
 * device locale.
 */
package com.telrotor.sl.ane.location;

public class LocationType {
	public static final int TYPE_NONE = 0;
	public static final int TYPE_SYSTEM = 1;
	public static final int TYPE_EN = 2;
}
