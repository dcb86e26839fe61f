/*
 * Provides a static dispose method whose body is empty, so calling it releases nothing.
 */
package com.telrotor.sl.ane.location.gn;

public class InstanceHelper {

	public static void dispose() {
	}
	
}
