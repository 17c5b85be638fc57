/*
 * Reads an app server answer into its result code and message, plus a list of dialling codes that
 * keeps only the entries matching the country filter.
 */
package com.dornemex.neighbour.model;

import android.content.Context;

import com.dornemex.neighbour.utils.TextHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** data: a list of {"countryCode", "countryName", "diallingCode"}; else dataList stays null. */
public class IDD_Dialling_CodeListEntity extends BaseEntity {
	public ArrayList<DiallingCode> dataList;

	public static class DiallingCode {
		public String countryCode;
		public String countryName;
		public String diallingCode;
	}

	/** An empty countryCode keeps every entry; another keeps that country's entries alone. */
	public static IDD_Dialling_CodeListEntity parse(JSONObject json, Context context, String countryCode)
			throws JSONException {
		IDD_Dialling_CodeListEntity entity = new IDD_Dialling_CodeListEntity();
		entity.resultEntity = ResultEntity.parse(json);
		JSONArray data = json.optJSONArray(DATA);
		// A missing or non-array data leaves dataList null, while an array whose entries all fail
		// the filter leaves dataList empty.
		if (data != null) {
			entity.dataList = new ArrayList<DiallingCode>();
			for (int i = 0; i < data.length(); i++) {
				DiallingCode code = new DiallingCode();
				// An entry that lacks any of the three keys makes getString throw, which aborts
				// the whole parse.
				code.countryCode = data.getJSONObject(i).getString("countryCode");
				code.countryName = data.getJSONObject(i).getString("countryName");
				code.diallingCode = data.getJSONObject(i).getString("diallingCode");
				// The match is exact and case-sensitive: "CN" keeps entries whose countryCode is
				// "CN", not those with "cn".
				if (TextHelper.isNull(countryCode) || countryCode.equals(code.countryCode)) {
					entity.dataList.add(code);
				}
			}
		}
		return entity;
	}
}
