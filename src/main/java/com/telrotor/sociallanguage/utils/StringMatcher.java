/*
 * Reports whether Keyword occurs in Search, starting where Search first holds Keyword's first
 * character; any later mismatch ends the scan, so Search "aab" with Keyword "ab" gives false.
 */
package com.telrotor.sociallanguage.utils;

public class StringMatcher {

	public static boolean match(String Search, String Keyword) {
		boolean matched = false;
		if (Search == null || Keyword == null) return matched;
		if (Keyword.length() <= Search.length()) {
			int iSearch = 0;
			int iKeyword = 0;
			while (iSearch < Search.length() && iKeyword < Keyword.length()) {
				if (Keyword.charAt(iKeyword) == Search.charAt(iSearch)) {
					iSearch++;
					iKeyword++;
				} else if (iKeyword > 0) break;
				else iSearch++;
			}
			matched = iKeyword == Keyword.length();
		}
		return matched;
	}
}
