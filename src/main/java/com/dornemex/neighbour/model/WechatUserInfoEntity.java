/*
 * Copies WeChat's user profile answer into an entity, or returns null when the answer is an error.
 */
package com.dornemex.neighbour.model;

import org.json.JSONObject;

/** WeChat's answer to /sns/userinfo. */
public class WechatUserInfoEntity {
	public String openId;
	public String nickName;
	public int sex;
	public String province;
	public String city;
	public String country;
	public String headImgUrl;
	public String unionId;

	/** Null for WeChat's error answer {"errcode", "errmsg"}. */
	public static WechatUserInfoEntity parse(JSONObject json) {
		if (json.has("errcode")) {
			return null;
		}
		WechatUserInfoEntity entity = new WechatUserInfoEntity();
		// As in WechatOauth2Entity, a missing key reads as "", or as 0 for sex. WeChat's lowercase
		// keys map onto camel-case fields, so headimgurl becomes headImgUrl.
		entity.openId = json.optString("openid");
		entity.nickName = json.optString("nickname");
		entity.sex = json.optInt("sex");
		entity.province = json.optString("province");
		entity.city = json.optString("city");
		entity.country = json.optString("country");
		entity.headImgUrl = json.optString("headimgurl");
		entity.unionId = json.optString("unionid");
		return entity;
	}
}
