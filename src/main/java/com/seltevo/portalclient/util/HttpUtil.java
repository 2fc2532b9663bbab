/*
 * Opens one connection per call, writes the form body, reads the whole reply into memory and
 * disconnects in finally, even when a step throws.
 */
package com.seltevo.portalclient.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a request to the portal server.
 */
public class HttpUtil {

	/**
	 * Posts the form-encoded params to url within the given session (sent as the JSESSIONID
	 * cookie) and returns the response body.
	 */
	public static String sendRequest(String url, String sessionId, String params) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// 15000 ms each: 15 seconds to connect and 15 seconds of silence per read before a
			// timeout exception.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// A null or empty session sends no cookie at all.
			if (sessionId != null && !sessionId.isEmpty()) {
				connection.setRequestProperty("Cookie", "JSESSIONID=" + sessionId);
			}
			OutputStream out = connection.getOutputStream();
			out.write(params.getBytes("UTF-8"));
			out.close();
			// HttpURLConnection throws an IOException here for an error status such as 404 or 500,
			// so callers get an exception rather than the error body.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			// Decoded as UTF-8 whatever charset the server names.
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
