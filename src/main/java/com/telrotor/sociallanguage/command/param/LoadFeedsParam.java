/*
 * Feed page window (index, count), a category string and a forceRemote flag.
 */
package com.telrotor.sociallanguage.command.param;

public class LoadFeedsParam {
	
	public int index = 0;
	public int count = 0;
	public String category = null;
	public boolean forceRemote = false;
}
