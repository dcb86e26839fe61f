/*
 * Holds the code and level strings that MainActivity's handler logs.
 */
package com.telrotor.sl.ane.push;

public class PushResultData{
	public String code = null;
	public String level = null;
	
	public PushResultData(String code, String level){
		this.code = code;
		this.level = level;
	}
}
