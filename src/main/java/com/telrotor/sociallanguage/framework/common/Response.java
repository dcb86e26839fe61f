package com.telrotor.sociallanguage.framework.common;

/**
 * What a command reports: its result code (ResultCode.OK for success), its data and the tag of
 * the request it answers.
 */
public class Response implements Cloneable {
	private Object data;
	private int resultCode = ResultCode.OK;
	private Object tag;

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public boolean isSuccess() {
		return resultCode == ResultCode.OK;
	}

	/**
	 * Shallow copy: the data object itself is shared, but later set calls on either copy do not
	 * reach the other.
	 */
	@Override
	public Response clone() {
		try {
			return (Response) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
