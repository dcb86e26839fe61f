/*
 * Lowercase status strings for a unit: locked, learning or finished.
 */
package com.telrotor.sociallanguage.vo;

public class StandardUnitStatus {

    public static final String LOCKED = "locked";
    public static final String LEARNING = "learning";
    public static final String FINISHED = "finished";
}
