/*
 * Sends GET and POST requests over HttpURLConnection and returns the answer as a Reader or as one
 * String. Every request starts in open, which sets both timeouts and, when compression is asked
 * for, a gzip Accept-Encoding header. POSTs then go through send, which writes the body before
 * response reads the answer. response unpacks the answer when the server reports gzip and decodes
 * it as UTF-8, and readAll drains and closes the Reader. The static helpers always pass false for
 * compression, while the instance methods leave it to the caller.
 */
package org.renralor.android.csepeltechno;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.NameValuePair;

/**
 * HTTP calls of the app over HttpURLConnection. With compression on, the request asks for gzip and
 * a gzipped answer is unpacked. Answers are read as UTF-8.
 */
public class CustomHttpClient {

	/** Connect and read timeout in milliseconds */
	public static final int HTTP_TIMEOUT = 30 * 1000;

	/**
	 * Returns the body of a GET request.
	 */
	public static String executeHttpGet(String url) throws Exception {
		// Compression is off, so open adds no Accept-Encoding header.
		return readAll(new CustomHttpClient().executeHttpGetStream(url, false));
	}

	/**
	 * Posts the parameters as an urlencoded form and returns the body of the answer.
	 */
	public static String executeHttpPost(String url, ArrayList<NameValuePair> postParameters) throws Exception {
		// Pairs are joined with '&', and names and values are URL-encoded as UTF-8. For example,
		// name "a b" with value "x&y" gives "a+b=x%26y". A null value still writes "name=" with
		// nothing after it, and an empty list gives an empty body.
		StringBuilder form = new StringBuilder();
		for (NameValuePair pair : postParameters) {
			if (form.length() > 0)
				form.append('&');
			form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
			if (pair.getValue() != null)
				form.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
		HttpURLConnection con = open(url, false);
		// The header has to be set after open and before send, because the request can no longer
		// be changed once send starts writing the body.
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		return readAll(send(con, form.toString().getBytes("UTF-8")));
	}

	public Reader executeHttpGetStream(String url, boolean compression) throws IOException {
		return response(open(url, compression));
	}

	public Reader executeHttpPostStream(String url, ByteBuffer body, boolean compression) throws IOException {
		// Copies the bytes between position and limit and moves the position up to the limit, so a
		// second call with the same buffer sends an empty body.
		byte[] bytes = new byte[body.remaining()];
		body.get(bytes);
		return executeHttpPostStream(url, bytes, compression);
	}

	public Reader executeHttpPostStream(String url, byte[] body, boolean compression) throws IOException {
		return send(open(url, compression), body);
	}

	public String executeHttpPost(String url, byte[] body, boolean compression) throws IOException {
		return readAll(executeHttpPostStream(url, body, compression));
	}

	private static HttpURLConnection open(String url, boolean compression) throws IOException {
		// openConnection does not connect yet, so the timeouts and header below still apply to the
		// request.
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(HTTP_TIMEOUT);
		con.setReadTimeout(HTTP_TIMEOUT);
		if (compression)
			con.setRequestProperty("Accept-Encoding", "gzip");
		return con;
	}

	private static Reader send(HttpURLConnection con, byte[] body) throws IOException {
		// setDoOutput has to come before getOutputStream. The stream is closed in finally even
		// when the write fails, and the answer is read only after that.
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		OutputStream out = con.getOutputStream();
		try {
			out.write(body);
		} finally {
			out.close();
		}
		return response(con);
	}

	/**
	 * An answer other than 2xx throws IOException, as does a failed connection.
	 */
	private static Reader response(HttpURLConnection con) throws IOException {
		InputStream in = con.getInputStream();
		// The answer is unpacked only when Content-Encoding is "gzip" in any letter case. A
		// missing header compares as false, so that answer is decoded as it is.
		if ("gzip".equalsIgnoreCase(con.getContentEncoding()))
			in = new GZIPInputStream(in);
		return new BufferedReader(new InputStreamReader(in, "UTF-8"));
	}

	private static String readAll(Reader reader) throws IOException {
		StringBuilder sb = new StringBuilder();
		char[] buffer = new char[1024];
		int n;
		try {
			// Reads up to 1024 chars per call until read returns -1. The reader is closed even
			// when a read throws.
			while ((n = reader.read(buffer)) != -1)
				sb.append(buffer, 0, n);
		} finally {
			reader.close();
		}
		return sb.toString();
	}
}
