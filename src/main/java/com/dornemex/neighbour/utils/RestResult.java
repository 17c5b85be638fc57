package com.dornemex.neighbour.utils;

/** A ServerApi call's result: status 2 when the answer was parsed into data, 0 when not. */
public class RestResult {
	public int status;
	public Object data;
	public int count;
	public String msg;
}
