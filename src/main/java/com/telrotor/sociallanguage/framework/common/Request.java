package com.telrotor.sociallanguage.framework.common;

/**
 * What a view hands to a command: the command's input in data, and a tag that comes back
 * unchanged in the Response.
 */
public class Request {
	private Object data;
	private Object tag;

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}
}
