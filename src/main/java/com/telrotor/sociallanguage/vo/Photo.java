/*
 * Serializable photo with three URL variants and a position index.
 */
package com.telrotor.sociallanguage.vo;

import java.io.Serializable;

public class Photo implements Serializable {

    public String   urlSmall;
    public String   urlMiddle;
    public String   url;
    public int      index;
}
