/*
 * Copies WeChat's token answer field by field into an entity, or returns null when the answer is
 * an error.
 */
package com.dornemex.neighbour.model;

import org.json.JSONObject;

/** WeChat's answer to /sns/oauth2/access_token. */
public class WechatOauth2Entity {
	public String accessToken;
	public int expiresIn;
	public String refreshToken;
	public String openId;
	public String scope;
	public String unionId;

	/** Null for WeChat's error answer {"errcode", "errmsg"}. */
	public static WechatOauth2Entity parse(JSONObject json) {
		// Any errcode key counts, whatever its value.
		if (json.has("errcode")) {
			return null;
		}
		WechatOauth2Entity entity = new WechatOauth2Entity();
		// optString and optInt read a missing key as "" or 0, so a partial answer still yields an
		// entity.
		entity.accessToken = json.optString("access_token");
		entity.expiresIn = json.optInt("expires_in");
		entity.refreshToken = json.optString("refresh_token");
		entity.openId = json.optString("openid");
		entity.scope = json.optString("scope");
		entity.unionId = json.optString("unionid");
		return entity;
	}
}
