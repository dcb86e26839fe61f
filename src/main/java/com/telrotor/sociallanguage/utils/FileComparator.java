/*
 * Orders FileVO items by ascending index, returning -1, 0 or 1, so index 2 sorts before 5.
 */
package com.telrotor.sociallanguage.utils;

import com.telrotor.sociallanguage.vo.FileVO;

import java.util.Comparator;

public class FileComparator implements Comparator<FileVO> {
    @Override
    public int compare(FileVO lhs, FileVO rhs) {
        return lhs.index < rhs.index ? -1  : (lhs.index == rhs.index ?  0 : 1);
    }
}
