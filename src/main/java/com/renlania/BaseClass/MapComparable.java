package com.renlania.BaseClass;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders speed-tested servers by their "averageSpeed" (round-trip milliseconds), fastest first.
 */
public class MapComparable implements Comparator<Map<String, String>> {

	@Override
	public int compare(Map<String, String> lhs, Map<String, String> rhs) {
		return Double.compare(Double.parseDouble(lhs.get("averageSpeed")),
				Double.parseDouble(rhs.get("averageSpeed")));
	}

}
