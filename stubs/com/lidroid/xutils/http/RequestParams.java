// Replacement for xUtils 2.x RequestParams (not served by any registry): body parameters, sent url-encoded, or as multipart/form-data once a file is added.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

	/** Name to String or File, in insertion order; a repeated name replaces the earlier value. */
	private final LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
	private boolean hasFile;

	public void addBodyParameter(String name, String value) {
		// A repeated name keeps only its last value, and a string and a file under one name
		// replace each other; xUtils keeps every string pair in a list and files in a separate
		// map.
		params.put(name, value == null ? "" : value);
	}

	public void addBodyParameter(String name, File file) {
		params.put(name, file);
		hasFile = true;
	}

	/** Writes the parameters as the request body (called by HttpUtils). */
	public void writeTo(HttpURLConnection conn) throws IOException {
		conn.setDoOutput(true);
		if (!hasFile) {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode((String) entry.getValue(), "UTF-8"));
			}
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			return;
		}
		String boundary = "----RequestParams" + System.currentTimeMillis();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"";
			if (entry.getValue() instanceof File) {
				File file = (File) entry.getValue();
				out.write((head + "; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				in.close();
			} else {
				out.write((head + "\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + entry.getValue())
						.getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}
}
