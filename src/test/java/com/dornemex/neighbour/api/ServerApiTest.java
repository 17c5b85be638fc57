/*
 * Runs ServerApi end to end against a local HTTP server, started once for the whole class from
 * stubs/server.py. Before each test, the app server URL and the WeChat host key are both pointed
 * at that server, and a fresh access token is stored so the test starts as a new user. Mock mode
 * is switched off after each test because its flag is static.
 */
package com.dornemex.neighbour.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dornemex.neighbour.http.HttpHelper;
import com.dornemex.neighbour.model.BaseEntity;
import com.dornemex.neighbour.model.IDD_Dialling_CodeListEntity;
import com.dornemex.neighbour.model.SubmitImageResultEntity;
import com.dornemex.neighbour.model.ThirdAccountListEntity;
import com.dornemex.neighbour.model.WechatOauth2Entity;
import com.dornemex.neighbour.model.WechatUserInfoEntity;
import com.dornemex.neighbour.utils.AppSettings;
import com.dornemex.neighbour.utils.RestResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Drives ServerApi against the stand-in stubs/server.py on a free port of this machine. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {
	private static Process server;
	private static String serverUrl;
	private Context context = RuntimeEnvironment.getApplication();
	private ServerApi api = new ServerApi(context);

	@BeforeClass
	public static void startServer() throws Exception {
		int port;
		// Binding port 0 lets the system pick a free port, which is read and then released so the
		// server can take it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		serverUrl = "http://127.0.0.1:" + port;
		// Standard error is discarded rather than piped, since nothing reads it.
		server = new ProcessBuilder("python3", "stubs/server.py", String.valueOf(port))
				.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		// It prints a line once it listens.
		new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
	}

	@AfterClass
	public static void stopServer() {
		// Ends the server process so it does not outlive the test run.
		server.destroy();
	}

	/** A new user for each test, with the app server and WeChat pointed at the stand-in. */
	@Before
	public void pointAtStandIn() {
		set(HttpHelper.SERVER_URL, serverUrl);
		set("https://api.weixin.qq.com", serverUrl);
		set(AppSettings.ACCESS_TOKEN, "user-" + System.nanoTime());
	}

	@After
	public void mockOff() {
		MockData.setMockEnabled(false);
	}

	private void set(String key, String value) {
		// commit finishes the write before it returns.
		AppSettings.getPreferences(context).edit().putString(key, value).commit();
	}

	private static BaseEntity.ResultEntity result(RestResult restResult) {
		// Status 2 means the answer was parsed; the calls checked here are expected to carry a
		// ResultEntity in data.
		assertEquals(2, restResult.status);
		return (BaseEntity.ResultEntity) restResult.data;
	}

	private List<String> accountTypes() throws Exception {
		// Keeps the types in the order the server lists the accounts, so the assertions also check
		// the order of binding.
		return ((ThirdAccountListEntity) api.getThirdAccountList().data).accounts.stream()
				.map(account -> account.type).collect(Collectors.toList());
	}

	@Test
	public void uploadedFileIsFetchedAsAvatar() throws Exception {
		ArrayList<String> files = new ArrayList<String>();
		// An empty temporary file is enough: the test checks only that one id comes back and that
		// fetching the avatar by that id gives the same urls.
		files.add(File.createTempFile("avatar", ".png").getPath());
		SubmitImageResultEntity uploaded = (SubmitImageResultEntity) api.uploadFiles(files).data;
		assertEquals(1, uploaded.ids.size());
		assertEquals(uploaded.urls, ((SubmitImageResultEntity) api.fetchAvatar(uploaded.ids.get(0)).data).urls);
	}

	@Test
	public void wechatSignInGivesTheUserOfItsToken() throws Exception {
		// The token and openid from the first call are passed straight to the second, whose openid
		// must match.
		WechatOauth2Entity oauth = (WechatOauth2Entity) api.fetchWechatOauth2("code-1").data;
		RestResult userInfo = api.fetchWechatUserInfo(oauth.accessToken, oauth.openId);
		assertEquals(oauth.openId, ((WechatUserInfoEntity) userInfo.data).openId);
	}

	@Test
	public void wechatErrorAnswersGiveStatus0() throws Exception {
		// An empty code and an unknown token are expected to be refused, giving status 0, the
		// value for an answer that was not parsed into data.
		assertEquals(0, api.fetchWechatOauth2("").status);
		assertEquals(0, api.fetchWechatUserInfo("unknown-token", "openid").status);
	}

	@Test
	public void boundAccountsAreListedAndUnboundByType() throws Exception {
		// The new user starts with no bound accounts, so the list holds exactly the two accounts
		// bound here.
		assertEquals(0, result(api.bindWeChat("wx-token", "wx-union", "wx-open")).code);
		assertEquals(0, result(api.bindQQ("", "1", "Ann", "Guangdong", "Shenzhen", "qq-open")).code);
		assertEquals(List.of("wechat", "qq"), accountTypes());
		assertEquals(0, result(api.unbindThirdAccount("qq")).code);
		assertEquals(List.of("wechat"), accountTypes());
	}

	@Test
	public void doorOpensById() throws Exception {
		assertEquals("door 7 opened", result(api.openDoor("7")).msg);
	}

	@Test
	public void nickNameIsUpdated() throws Exception {
		assertEquals("nickname set to Ann", result(api.updateNickName("Ann")).msg);
	}

	@Test
	public void deviceIsBoundOnlyWithAStoredDeviceCode() throws Exception {
		// No device code is stored yet, so it reads as "" and the server is expected to refuse
		// with a nonzero code.
		assertNotEquals(0, result(api.bindUserEquipment()).code);
		set(AppSettings.DEVICE_CODE, "device-42");
		assertEquals("device device-42 bound", result(api.bindUserEquipment()).msg);
	}

	@Test
	public void callsWithoutAccessTokenAreRefused() throws Exception {
		set(AppSettings.ACCESS_TOKEN, "");
		assertNotEquals(0, result(api.updateNickName("Ann")).code);
	}

	@Test
	public void diallingCodesAreFilteredByCountry() throws Exception {
		// Unfiltered, all 12 entries come back; "CN" keeps only one, with dialling code 86.
		assertEquals(12, api.getDiallingCodeList("").count);
		RestResult china = api.getDiallingCodeList("CN");
		assertEquals("86", ((List<IDD_Dialling_CodeListEntity.DiallingCode>) china.data).get(0).diallingCode);
		assertEquals(1, china.count);

		// An unknown country still counts as a parsed answer, with status 2 and msg "ok", but it
		// carries no data.
		RestResult none = api.getDiallingCodeList("XX");
		assertEquals(2, none.status);
		assertNull(none.data);
		assertEquals("ok", none.msg);
	}

	@Test(expected = JSONException.class)
	public void malformedAnswerThrows() throws Exception {
		set(HttpHelper.SERVER_URL, serverUrl + "/not-found");
		// The extra path segment sends the request to a path the server is expected not to serve.
		// The error body comes back as text and then fails to parse as JSON.
		api.openDoor("7");
	}

	@Test
	public void mockModeGivesCannedEntities() throws Exception {
		MockData.setMockEnabled(true);
		// With mock mode on, MockData's canned answers come back instead of the server's: a single
		// wechat account and the openid MOCK_OPENID.
		assertEquals(List.of("wechat"), accountTypes());
		assertEquals("MOCK_OPENID", ((WechatOauth2Entity) api.fetchWechatOauth2("").data).openId);
	}
}
