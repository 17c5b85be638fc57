/*
 * Wraps each backend call the app makes. Every method builds form parameters, usually including
 * the stored access token from AppSettings. It gets the response text from MockData when
 * MockData.isMockEnabled() is true, and otherwise from HttpHelper by GET, POST, file upload or a
 * request to an external host. It then parses that text into a model entity and returns it in a
 * RestResult. Status is 2 with the entity in data when parsing yields an object, and 0 otherwise.
 * Network and JSON errors are not caught; they leave through the throws Exception clause, and
 * getDiallingCodeList alone reads only local data.
 */
package com.dornemex.neighbour.api;

import android.content.Context;

import com.dornemex.neighbour.http.HttpHelper;
import com.dornemex.neighbour.model.BaseEntity;
import com.dornemex.neighbour.model.IDD_Dialling_CodeListEntity;
import com.dornemex.neighbour.model.SubmitImageResultEntity;
import com.dornemex.neighbour.model.ThirdAccountListEntity;
import com.dornemex.neighbour.model.WechatOauth2Entity;
import com.dornemex.neighbour.model.WechatUserInfoEntity;
import com.dornemex.neighbour.utils.AppSettings;
import com.dornemex.neighbour.utils.DeviceInfo;
import com.dornemex.neighbour.utils.RestResult;
import com.dornemex.neighbour.utils.TextHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ServerApi {
	/**
	 * Shared by HttpHelper, AppSettings, DeviceInfo and every per-call MockData, so this object
	 * lives no longer than the Context it holds.
	 */
	private Context mContext;
	private HttpHelper httpHelper;

	public ServerApi(Context context) {
		this.mContext = context;
		httpHelper = new HttpHelper(mContext);
	}

	/**
	 * Sends a GET for action getAvatar under /users/ and parses the reply as a
	 * SubmitImageResultEntity. Text that is not a JSON object makes the JSONObject constructor
	 * throw JSONException, which leaves the method instead of giving status 0.
	 */
	public RestResult fetchAvatar(final String avatarId) throws Exception {
		RestResult restResult = new RestResult();
		String responseText = null;
		final String action = "getAvatar";
		final String path = "/users/";
		final MockData mockData = new MockData(mContext);

		ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("avatarId", avatarId));
		parameters.add(new BasicNameValuePair("access_token", AppSettings.getAccessToken(mContext)));

		// The mock flag is read on every call, so switching it affects the next request without
		// recreating this ServerApi.
		if (MockData.isMockEnabled()) {
			responseText = mockData.avatarResponse();
		} else {
			responseText = httpHelper.get(path, action, parameters);
		}

		SubmitImageResultEntity resultEntity = SubmitImageResultEntity.parse(new JSONObject(responseText));

		// instanceof is false only when parse returned null, so status 0 marks a null parse result
		// and status 2 carries the entity in data.
		if (resultEntity instanceof SubmitImageResultEntity) {
			restResult.status = 2;
			restResult.data = resultEntity;
		} else {
			restResult.status = 0;
		}

		return restResult;
	}

	/**
	 * Posts the device description for the current user; the shape of the request depends on
	 * whether a device code is stored.
	 */
	public RestResult bindUserEquipment() throws Exception {
		RestResult restResult = new RestResult();
		String responseText = null;
		final String action = "bindUserEquMap";
		final String path = "/users/";
		final MockData mockData = new MockData(mContext);

		ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("access_token", AppSettings.getAccessToken(mContext)));

		// With no stored device code, the POST carries only the access token and no userEquMap.
		if (!TextHelper.isNull(AppSettings.getDeviceCode(mContext))) {
			// userID, createTime and ecID go out as empty strings, isDefault as "1" and equType as
			// "phone". The map becomes one JSON string sent as a single form value, e.g.
			// userEquMap={"equType":"phone",...}, with key order set by the HashMap.
			Map<String, String> userEquInfo = new HashMap<String, String>();
			userEquInfo.put("userID", "");
			userEquInfo.put("createTime", "");
			userEquInfo.put("isDefault", "1");
			userEquInfo.put("ecID", "");
			userEquInfo.put("equType", "phone");
			userEquInfo.put("equSysType", DeviceInfo.getSystemType(mContext));
			userEquInfo.put("equModel", DeviceInfo.getModel(mContext));
			userEquInfo.put("softwareVersion", DeviceInfo.getAppVersion(mContext));
			userEquInfo.put("systemVersion", DeviceInfo.getSystemVersion(mContext));
			userEquInfo.put("equCode", AppSettings.getDeviceCode(mContext));
			JSONObject jobj = new JSONObject(userEquInfo);
			parameters.add(new BasicNameValuePair("userEquMap", jobj.toString()));
		}

		if (MockData.isMockEnabled()) {
			responseText = mockData.resultResponse();
		} else {
			responseText = httpHelper.post(path, action, parameters);
		}

		BaseEntity.ResultEntity resultEntity = BaseEntity.ResultEntity.parse(new JSONObject(responseText));

		if (resultEntity instanceof BaseEntity.ResultEntity) {
			restResult.status = 2;
			restResult.data = resultEntity;
		} else {
			restResult.status = 0;
		}

		return restResult;
	}

	/**
	 * The files list is handed to httpHelper.upload with the token. Unlike the other calls, the
	 * raw response string goes to SubmitImageResultEntity.parse, so turning that text into JSON is
	 * left to the entity.
	 */
	public RestResult uploadFiles(ArrayList<String> files) throws Exception {
		RestResult restResult = new RestResult();
		String responseText = null;
		final String action = "uploadFiles";
		final String path = "/api/file/";
		final MockData mockData = new MockData(mContext);

		ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("access_token", AppSettings.getAccessToken(mContext)));

		if (MockData.isMockEnabled()) {
			responseText = mockData.uploadFilesResponse();
		} else {
			responseText = httpHelper.upload(path, action, parameters, files);
		}

		SubmitImageResultEntity resultEntity = SubmitImageResultEntity.parse(responseText);

		if (resultEntity instanceof SubmitImageResultEntity) {
			restResult.status = 2;
			restResult.data = resultEntity;
		} else {
			restResult.status = 0;
		}

		return restResult;
	}

	/**
	 * Exchanges an authorization code on the external WeChat host. The app's own access token is
	 * not sent, and grant_type is always authorization_code.
	 */
	public RestResult fetchWechatOauth2(final String code) throws Exception {
		RestResult restResult = new RestResult();
		String responseText = null;
		final String action = "access_token";
		final String path = "/sns/oauth2/";
		final MockData mockData = new MockData(mContext);

		ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("appid", "YOUR_WECHAT_APP_ID"));
		parameters.add(new BasicNameValuePair("secret", "YOUR_WECHAT_APP_SECRET"));
		parameters.add(new BasicNameValuePair("code", code));
		parameters.add(new BasicNameValuePair("grant_type", "authorization_code"));

		if (MockData.isMockEnabled()) {
			responseText = mockData.wechatOauth2Response();
		} else {
			// getExternal takes the host as its own argument, while get and post take no host at
			// all.
			responseText = httpHelper.getExternal("https://api.weixin.qq.com", path, action, parameters);
		}

		WechatOauth2Entity resultEntity = WechatOauth2Entity.parse(new JSONObject(responseText));

		if (resultEntity instanceof WechatOauth2Entity) {
			restResult.status = 2;
			restResult.data = resultEntity;
		} else {
			restResult.status = 0;
		}

		return restResult;
	}

	/**
	 * Uses the token and openId passed in as arguments rather than anything stored in AppSettings.
	 */
	public RestResult fetchWechatUserInfo(String token, String openId) throws Exception {
		RestResult restResult = new RestResult();
		String responseText = null;
		final String action = "userinfo";
		final String path = "/sns/";
		final MockData mockData = new MockData(mContext);

		ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("access_token", token));
		parameters.add(new BasicNameValuePair("openid", openId));

		if (MockData.isMockEnabled()) {
			responseText = mockData.wechatUserInfoResponse();
		} else {
			responseText = httpHelper.getExternal("https://api.weixin.qq.com", path, action, parameters);
		}

		WechatUserInfoEntity resultEntity = WechatUserInfoEntity.parse(new JSONObject(responseText));

		if (resultEntity instanceof WechatUserInfoEntity) {
			restResult.status = 2;
			restResult.data = resultEntity;
		} else {
			restResult.status = 0;
		}

		return restResult;
	}

	/**
	 * Sends the app's access token together with the WeChat token, unionId and openId. The nonce
	 * parameter is always the literal string "nonce".
	 */
	public RestResult bindWeChat(String accessToken, String unionId, String openId) throws Exception {
		RestResult restResult = new RestResult();
		String responseText = null;
		final String action = "bindWeChat";
		final String path = "/thirdUser/";
		final MockData mockData = new MockData(mContext);

		ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("access_token", AppSettings.getAccessToken(mContext)));
		parameters.add(new BasicNameValuePair("wxAccessToken", accessToken));
		parameters.add(new BasicNameValuePair("wxUnionId", unionId));
		parameters.add(new BasicNameValuePair("nonce", "nonce"));
		parameters.add(new BasicNameValuePair("wxOpenId", openId));

		if (MockData.isMockEnabled()) {
			responseText = mockData.resultResponse();
		} else {
			responseText = httpHelper.post(path, action, parameters);
		}

		BaseEntity.ResultEntity resultEntity = BaseEntity.ResultEntity.parse(new JSONObject(responseText));

		if (resultEntity instanceof BaseEntity.ResultEntity) {
			restResult.status = 2;
			restResult.data = resultEntity;
		} else {
			restResult.status = 0;
		}

		return restResult;
	}

	/**
	 * Profile fields are forwarded exactly as given, and openId is sent under the name qqOpenID.
	 */
	public RestResult bindQQ(String headImgUrl, String sex, String nickName, String province, String city, String openId)
			throws Exception {
		RestResult restResult = new RestResult();
		String responseText = null;
		final String action = "bindQQ";
		final String path = "/thirdUser/";
		final MockData mockData = new MockData(mContext);

		ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("access_token", AppSettings.getAccessToken(mContext)));
		parameters.add(new BasicNameValuePair("headImgUrl", headImgUrl));
		parameters.add(new BasicNameValuePair("sex", sex));
		parameters.add(new BasicNameValuePair("nickName", nickName));
		parameters.add(new BasicNameValuePair("province", province));
		parameters.add(new BasicNameValuePair("city", city));
		parameters.add(new BasicNameValuePair("qqOpenID", openId));

		if (MockData.isMockEnabled()) {
			responseText = mockData.resultResponse();
		} else {
			responseText = httpHelper.post(path, action, parameters);
		}

		BaseEntity.ResultEntity resultEntity = BaseEntity.ResultEntity.parse(new JSONObject(responseText));

		if (resultEntity instanceof BaseEntity.ResultEntity) {
			restResult.status = 2;
			restResult.data = resultEntity;
		} else {
			restResult.status = 0;
		}

		return restResult;
	}

	/**
	 * The type argument is forwarded unchanged with the access token, and the reply is read as a
	 * generic ResultEntity.
	 */
	public RestResult unbindThirdAccount(String type) throws Exception {
		RestResult restResult = new RestResult();
		String responseText = null;
		final String action = "unbindThirdUser";
		final String path = "/thirdUser/";
		final MockData mockData = new MockData(mContext);

		ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("access_token", AppSettings.getAccessToken(mContext)));
		parameters.add(new BasicNameValuePair("type", type));

		if (MockData.isMockEnabled()) {
			responseText = mockData.resultResponse();
		} else {
			responseText = httpHelper.post(path, action, parameters);
		}

		BaseEntity.ResultEntity resultEntity = BaseEntity.ResultEntity.parse(new JSONObject(responseText));

		if (resultEntity instanceof BaseEntity.ResultEntity) {
			restResult.status = 2;
			restResult.data = resultEntity;
		} else {
			restResult.status = 0;
		}

		return restResult;
	}

	/**
	 * A GET with only the access token; the reply is parsed as a ThirdAccountListEntity.
	 */
	public RestResult getThirdAccountList() throws Exception {
		RestResult restResult = new RestResult();
		String responseText = null;
		final String action = "getThirdAccountList";
		final String path = "/thirdUser/";
		final MockData mockData = new MockData(mContext);

		ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("access_token", AppSettings.getAccessToken(mContext)));

		if (MockData.isMockEnabled()) {
			responseText = mockData.thirdAccountListResponse();
		} else {
			responseText = httpHelper.get(path, action, parameters);
		}

		ThirdAccountListEntity resultEntity = ThirdAccountListEntity.parse(new JSONObject(responseText));

		if (resultEntity instanceof ThirdAccountListEntity) {
			restResult.status = 2;
			restResult.data = resultEntity;
		} else {
			restResult.status = 0;
		}

		return restResult;
	}

	/**
	 * Posts the given id with the access token to the /api/miaodou/ path and reads a generic
	 * ResultEntity.
	 */
	public RestResult openDoor(String id) throws Exception {
		RestResult restResult = new RestResult();
		String responseText = null;
		final String action = "openDoor";
		final String path = "/api/miaodou/";
		final MockData mockData = new MockData(mContext);

		ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("access_token", AppSettings.getAccessToken(mContext)));
		parameters.add(new BasicNameValuePair("id", id));

		if (MockData.isMockEnabled()) {
			responseText = mockData.resultResponse();
		} else {
			responseText = httpHelper.post(path, action, parameters);
		}

		BaseEntity.ResultEntity resultEntity = BaseEntity.ResultEntity.parse(new JSONObject(responseText));

		if (resultEntity instanceof BaseEntity.ResultEntity) {
			restResult.status = 2;
			restResult.data = resultEntity;
		} else {
			restResult.status = 0;
		}

		return restResult;
	}

	/**
	 * No request is made on either mock setting. The parser receives the Context and countryCode
	 * along with the JSON, and the result is reported through dataList instead of the entity
	 * itself.
	 */
	public RestResult getDiallingCodeList(String countryCode) throws Exception {
		RestResult restResult = new RestResult();
		String responseText = null;
		final MockData mockData = new MockData(mContext);

		ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("access_token", AppSettings.getAccessToken(mContext)));
		// The dialling codes are always read from the local data, never requested.
		responseText = mockData.diallingCodesResponse();
		// Turns a null data field into an empty array so the parser sees a list. String.replace
		// matches literally, so both the spaced and unspaced spellings need their own call.
		responseText = responseText.replace("\"data\": null", "\"data\":[]");
		responseText = responseText.replace("\"data\":null", "\"data\":[]");

		IDD_Dialling_CodeListEntity resultEntity = IDD_Dialling_CodeListEntity.parse(new JSONObject(responseText),
				mContext, countryCode);
		// A non-null dataList gives status 2. With entries it fills data and count, e.g. 3 codes
		// give count 3; an empty list instead copies the server message into msg. A null dataList
		// gives status 0.
		if (resultEntity.dataList != null) {
			restResult.status = 2;
			if (resultEntity.dataList.size() > 0) {
				restResult.data = resultEntity.dataList;
				restResult.count = resultEntity.dataList.size();
			} else {
				restResult.msg = resultEntity.resultEntity.msg;
			}
		} else {
			restResult.status = 0;
		}

		return restResult;
	}

	/**
	 * A POST of the new nickname; under mocking it uses its own updateNickNameResponse rather than
	 * the shared resultResponse.
	 */
	public RestResult updateNickName(String nickName) throws Exception {
		RestResult restResult = new RestResult();
		String responseText = null;
		final String action = "updateNickName";
		final String path = "/users/";
		final MockData mockData = new MockData(mContext);

		ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("nickName", nickName));
		parameters.add(new BasicNameValuePair("access_token", AppSettings.getAccessToken(mContext)));

		if (MockData.isMockEnabled()) {
			responseText = mockData.updateNickNameResponse();
		} else {
			responseText = httpHelper.post(path, action, parameters);
		}

		BaseEntity.ResultEntity resultEntity = BaseEntity.ResultEntity.parse(new JSONObject(responseText));

		if (resultEntity instanceof BaseEntity.ResultEntity) {
			restResult.status = 2;
			restResult.data = resultEntity;
		} else {
			restResult.status = 0;
		}

		return restResult;
	}
}
