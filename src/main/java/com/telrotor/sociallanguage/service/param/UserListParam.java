/*
 * User-list query parameters: a category from the string constants, lists of languages, counts and
 * indexes, and an optional filter; forceRemote and isTutorial start false, needLocal true.
 */
package com.telrotor.sociallanguage.service.param;

import com.telrotor.sociallanguage.vo.FilterCondition;

import java.util.List;

public class UserListParam {

    public static final String LANGUAGE_ALL = "ALL";
    /**
     * RECOMMEND holds the featured string and RECOMMEND_FOR_YOU the plain one, so field names and
     * values do not line up.
     */
    public static final String RECOMMEND = "RECOMMEND_FEATURED";
    public static final String RECOMMEND_FOR_YOU = "RECOMMEND";
    public static final String ONLINE = "ONLINE";
    public static final String NEWEST = "NEWEST";
    public static final String POPULAR = "POPULAR";
    public static final String CUSTOM = "CUSTOM";

    public boolean forceRemote = false;

    public boolean needLocal = true;

    public boolean isTutorial = false;

    public String category;
    public List<String> languages;
    public List<Integer> counts;
    public List<Integer> indexes;
    public FilterCondition filterCondition;
}
