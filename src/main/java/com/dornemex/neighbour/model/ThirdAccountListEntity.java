/*
 * Reads an app server answer into its result code and message and the list of bound accounts, in
 * the order that data gives them.
 */
package com.dornemex.neighbour.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The third-party accounts bound to the user: data is a list of {"type", "openId"}. */
public class ThirdAccountListEntity extends BaseEntity {
	/**
	 * Never null: it stays empty when data is missing or empty.
	 */
	public ArrayList<ThirdAccount> accounts = new ArrayList<ThirdAccount>();

	public static class ThirdAccount {
		public String type;
		public String openId;
	}

	public static ThirdAccountListEntity parse(JSONObject json) throws JSONException {
		ThirdAccountListEntity entity = new ThirdAccountListEntity();
		entity.resultEntity = ResultEntity.parse(json);
		JSONArray data = json.optJSONArray(DATA);
		for (int i = 0; data != null && i < data.length(); i++) {
			ThirdAccount account = new ThirdAccount();
			// An entry without type or openId makes getString throw, which aborts the parse.
			account.type = data.getJSONObject(i).getString("type");
			account.openId = data.getJSONObject(i).getString("openId");
			entity.accounts.add(account);
		}
		return entity;
	}
}
