/*
 * Builds canned JSON answers as strings, in the same shapes that the model classes parse. The app
 * server's answers share one envelope, made by response, while the WeChat answers are bare
 * objects. The mock switch is a static flag shared by every instance and kept until it is changed,
 * so a caller that turns it on must turn it off again.
 */
package com.dornemex.neighbour.api;

import android.content.Context;

import com.dornemex.neighbour.model.BaseEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Canned answers in the app server's and WeChat's formats, used while mock mode is on (off by
 * default). The dialling codes come from assets/dialling_codes.csv: "code,country,dialling code".
 */
public class MockData {
	private static boolean mockEnabled = false;
	private Context mContext;

	public MockData(Context context) {
		this.mContext = context;
	}

	public static boolean isMockEnabled() {
		return mockEnabled;
	}

	public static void setMockEnabled(boolean enabled) {
		mockEnabled = enabled;
	}

	public String resultResponse() throws JSONException {
		return response(null);
	}

	public String updateNickNameResponse() throws JSONException {
		return resultResponse();
	}

	public String avatarResponse() throws JSONException {
		return uploadFilesResponse();
	}

	public String uploadFilesResponse() throws JSONException {
		// One stored file, so SubmitImageResultEntity.parse yields ids ["1"] and a single url.
		return response(new JSONArray().put(new JSONObject().put("id", "1").put("url", "https://example.com/files/1")));
	}

	public String thirdAccountListResponse() throws JSONException {
		return response(new JSONArray().put(new JSONObject().put("type", "wechat").put("openId", "MOCK_OPENID")));
	}

	public String wechatOauth2Response() throws JSONException {
		return new JSONObject().put("access_token", "MOCK_ACCESS_TOKEN").put("expires_in", 7200)
				.put("refresh_token", "MOCK_REFRESH_TOKEN").put("openid", "MOCK_OPENID")
				.put("scope", "snsapi_userinfo").put("unionid", "MOCK_UNIONID").toString();
	}

	/**
	 * Without province, city or headimgurl, WechatUserInfoEntity.parse leaves those fields as
	 * empty strings.
	 */
	public String wechatUserInfoResponse() throws JSONException {
		return new JSONObject().put("openid", "MOCK_OPENID").put("nickname", "Mock user").put("sex", 1)
				.put("country", "CN").put("unionid", "MOCK_UNIONID").toString();
	}

	/**
	 * Each CSV line becomes one entry, with its first three comma-separated fields taken in order,
	 * and every line counts. The reader is closed even when reading fails.
	 */
	public String diallingCodesResponse() throws IOException, JSONException {
		JSONArray codes = new JSONArray();
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(mContext.getAssets().open("dialling_codes.csv"), StandardCharsets.UTF_8))) {
			for (String line; (line = reader.readLine()) != null;) {
				String[] fields = line.split(",");
				codes.put(new JSONObject().put("countryCode", fields[0]).put("countryName", fields[1])
						.put("diallingCode", fields[2]));
			}
		}
		return response(codes);
	}

	private static String response(Object data) throws JSONException {
		// org.json drops a key that is put with a null value, so resultResponse has no data key at
		// all and the parsers' optJSONArray reads null.
		return new JSONObject().put(BaseEntity.CODE, BaseEntity.SUCCESS).put(BaseEntity.MSG, "ok")
				.put(BaseEntity.DATA, data).toString();
	}
}
