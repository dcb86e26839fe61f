/*
 * Orders UnitData by the number after the last underscore of each id, so "unit_2" sorts before
 * "unit_10". A blank id counts as 0. Any failure, such as a null item or a non-numeric suffix, is
 * printed and makes the pair compare as equal.
 */
package com.telrotor.sociallanguage.utils;

import com.telrotor.sociallanguage.vo.UnitData;

import java.util.Comparator;

public class UnitDataComparator implements Comparator<UnitData> {

	@Override
	public int compare(UnitData lhs, UnitData rhs) {
		int result = 0;
		try {
			int lOrder = getUnitOrder(lhs.getId());
			int rOrder = getUnitOrder(rhs.getId());
			if (lOrder > rOrder) {
				result = 1;
			} else if (lOrder == rOrder) {
				result = 0;
			} else {
				result = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private int getUnitOrder(String unitID) throws Exception {
		if (StringUtil.isEmpty(unitID)) {
			return 0;
		}
		// An id without an underscore is parsed whole, since lastIndexOf returns -1.
		int result = Integer.valueOf(unitID.substring(unitID.lastIndexOf("_") + 1));
		return result;
	}

}
