/*
 * Stand-in for com.testin.agent.a.k (from the outside Testin crash-report SDK that no registry
 * serves), written from the calls of g.java: a(url, data, tag, timeoutMs) posts data (JSON, UTF-8)
 * to url with HttpURLConnection and returns the response body; an HTTP status other than 200 is an
 * IOException. tag names the request in the log.
 */
package com.testin.agent.a;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class k {

	private k() {
	}

	public static String a(String url, String data, String tag, int timeoutMs) throws IOException {
		byte[] body = data == null ? new byte[0] : data.getBytes(StandardCharsets.UTF_8);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeoutMs);
			conn.setReadTimeout(timeoutMs);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int status = conn.getResponseCode();
			com.testin.agent.e.f.b(tag + " -> " + url + " : " + status);
			if (status != HttpURLConnection.HTTP_OK)
				throw new IOException(tag + ": HTTP " + status);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) != -1)
				buf.write(chunk, 0, n);
			in.close();
			return new String(buf.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			conn.disconnect();
		}
	}
}
