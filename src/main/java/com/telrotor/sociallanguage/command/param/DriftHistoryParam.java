/*
 * A page of count items starting at index; the constructor takes count first, then index.
 */
package com.telrotor.sociallanguage.command.param;

public class DriftHistoryParam {
	public int index = 0;
	public int count = 0;
	
	public DriftHistoryParam(int count, int index) {
		this.index = index;
		this.count = count;
	}
}
