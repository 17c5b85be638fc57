package com.dornemex.neighbour.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app server answers {"code": 0 for success or another number, "msg": text, "data": payload}.
 * resultEntity holds code and msg; the subclasses read data.
 */
public class BaseEntity {
	public static final String CODE = "code";
	public static final String MSG = "msg";
	public static final String DATA = "data";
	public static final int SUCCESS = 0;

	public ResultEntity resultEntity;

	public static class ResultEntity {
		public int code;
		public String msg;

		public static ResultEntity parse(JSONObject json) throws JSONException {
			ResultEntity entity = new ResultEntity();
			entity.code = json.getInt(CODE);
			entity.msg = json.optString(MSG);
			return entity;
		}
	}
}
