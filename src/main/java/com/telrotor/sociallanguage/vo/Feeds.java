/*
 * Holds an unread action count and two feed lists, which stay null until assigned.
 */
package com.telrotor.sociallanguage.vo;

import java.util.List;

public class Feeds {

	public int              unreadActionNum = 0;
	public List<FeedsNews>  actionsList = null;
	public List<FeedsNews>  newsList = null;
}
