/*
 * Orders Photo items by descending index, so index 5 sorts before index 2.
 */
package com.telrotor.sociallanguage.utils;

import com.telrotor.sociallanguage.vo.Photo;

import java.util.Comparator;

public class PhotoComparator implements Comparator<Photo> {
    @Override
    public int compare(Photo lhs, Photo rhs) {
        return lhs.index > rhs.index? -1  : (lhs.index == rhs.index ?  0 : 1);
    }
}
