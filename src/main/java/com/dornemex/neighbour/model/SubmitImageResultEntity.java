package com.dornemex.neighbour.model;

import com.dornemex.neighbour.utils.TextHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The files that the server stores: data is a list of {"id", "url"}, one a file. */
public class SubmitImageResultEntity extends BaseEntity {
	public ArrayList<String> ids = new ArrayList<String>();
	public ArrayList<String> urls = new ArrayList<String>();

	/** Null for empty text. */
	public static SubmitImageResultEntity parse(String text) throws JSONException {
		return TextHelper.isNull(text) ? null : parse(new JSONObject(text));
	}

	public static SubmitImageResultEntity parse(JSONObject json) throws JSONException {
		SubmitImageResultEntity entity = new SubmitImageResultEntity();
		entity.resultEntity = ResultEntity.parse(json);
		JSONArray files = json.optJSONArray(DATA);
		for (int i = 0; files != null && i < files.length(); i++) {
			entity.ids.add(files.getJSONObject(i).getString("id"));
			entity.urls.add(files.getJSONObject(i).getString("url"));
		}
		return entity;
	}
}
