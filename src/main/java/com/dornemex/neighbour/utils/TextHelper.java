package com.dornemex.neighbour.utils;

public class TextHelper {
	/** True for null and for the empty string. */
	public static boolean isNull(String text) {
		return text == null || text.length() == 0;
	}
}
