/*
 * Builds each request URL as base + path + action and sends it over HttpURLConnection. get puts
 * the encoded parameters in the query, post sends them as a form body, and upload sends them with
 * the files as one multipart body. The base URL is read from the app settings on every call, so a
 * changed preference applies to the next request. Error answers come back as text rather than as
 * exceptions.
 */
package com.dornemex.neighbour.http;

import android.content.Context;

import com.dornemex.neighbour.R;
import com.dornemex.neighbour.utils.AppSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Sends ServerApi's requests to base URL + path + action and gives back the response body.
 * The app server's base URL is the string resource server_url unless the preference "server_url"
 * overrides it; an external host is used as given unless a preference named after it maps it to
 * another base URL.
 */
public class HttpHelper {
	public static final String SERVER_URL = "server_url";
	private static final String BOUNDARY = "----NeighbourFormBoundary";
	private Context mContext;

	public HttpHelper(Context context) {
		this.mContext = context;
	}

	public String get(String path, String action, List<NameValuePair> params) throws IOException {
		return request(serverUrl() + path + action + "?" + encode(params), null, null);
	}

	public String getExternal(String host, String path, String action, List<NameValuePair> params)
			throws IOException {
		// The host string itself is the preference key; with no such preference, the host is used
		// as the base unchanged.
		String base = AppSettings.getPreferences(mContext).getString(host, host);
		return request(base + path + action + "?" + encode(params), null, null);
	}

	public String post(String path, String action, List<NameValuePair> params) throws IOException {
		return request(serverUrl() + path + action, "application/x-www-form-urlencoded",
				encode(params).getBytes(StandardCharsets.UTF_8));
	}

	public String upload(String path, String action, List<NameValuePair> params, List<String> files)
			throws IOException {
		// The whole body, files included, is built in memory before the connection opens.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (NameValuePair param : params) {
			writePart(body, "name=\"" + param.getName() + "\"", param.getValue().getBytes(StandardCharsets.UTF_8));
		}
		for (String file : files) {
			try (InputStream in = new FileInputStream(file)) {
				// Every file goes in a part named "file", and only the last segment of its path is
				// sent as the filename.
				writePart(body, "name=\"file\"; filename=\"" + new File(file).getName() + "\"", readAll(in));
			}
		}
		// The closing delimiter is the boundary with "--" on both sides, and it ends the multipart
		// body.
		body.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return request(serverUrl() + path + action, "multipart/form-data; boundary=" + BOUNDARY,
				body.toByteArray());
	}

	private String serverUrl() {
		return AppSettings.getPreferences(mContext).getString(SERVER_URL, mContext.getString(R.string.server_url));
	}

	private static void writePart(ByteArrayOutputStream body, String disposition, byte[] content) throws IOException {
		// A part is "--" + boundary, CRLF, the Content-Disposition line, a blank line, the
		// content, then CRLF. For example, name "nick" with value "Ann" becomes a disposition
		// ending in name="nick", a blank line, then Ann.
		body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; " + disposition + "\r\n\r\n")
				.getBytes(StandardCharsets.UTF_8));
		body.write(content);
		body.write("\r\n".getBytes(StandardCharsets.UTF_8));
	}

	private static String encode(List<NameValuePair> params) throws IOException {
		StringBuilder query = new StringBuilder();
		for (NameValuePair param : params) {
			// Example: [("q", "a b"), ("n", "1&2")] gives "q=a+b&n=1%262", because URLEncoder
			// turns spaces into '+' and escapes '&'.
			query.append(query.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getName(), "UTF-8"))
					.append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		return query.toString();
	}

	/** A GET when body is null, else a POST. */
	private static String request(String url, String bodyType, byte[] body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (body != null) {
				// Enabling output makes HttpURLConnection send a POST instead of its default GET.
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", bodyType);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body);
				}
			}
			// A status of 400 or more makes getInputStream throw, so the error stream is read
			// instead and its body is returned like any other.
			try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
					: connection.getErrorStream()) {
				return new String(readAll(in), StandardCharsets.UTF_8);
			}
		} finally {
			connection.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
