package com.lenovo.lsf.lenovoid.data2;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Form POSTs to the passport server. The system property "lenovoid.passport.url", when set,
 * replaces the base URL of every request (for instance with a stand-in on 127.0.0.1).
 */
public final class HttpClient {
	/**
	 * Read on every request, so setting it at run time redirects the calls that follow.
	 */
	public static final String BASE_URL_PROPERTY = "lenovoid.passport.url";

	/**
	 * "name=value&..." from alternating names and values, URL-encoded.
	 */
	public static String buildQuery(String[] nameValuePairs) {
		StringBuilder query = new StringBuilder();
		try {
			// A trailing name with no value is dropped. For example {"a","x y","b",null} gives
			// "a=x+y&b=", and a null value becomes an empty one.
			for (int i = 0; i + 1 < nameValuePairs.length; i += 2) {
				if (query.length() > 0)
					query.append('&');
				query.append(URLEncoder.encode(nameValuePairs[i], "UTF-8")).append('=');
				if (nameValuePairs[i + 1] != null)
					query.append(URLEncoder.encode(nameValuePairs[i + 1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this is not expected to
			// happen.
			throw new IllegalStateException(e);
		}
		return query.toString();
	}

	public static HttpResponse request(Context context, RequestType type, String baseUrl,
			String path, String[] nameValuePairs, Map<String, String> headers)
			throws ServerException {
		// The property wins over the caller's base URL whenever it is set.
		String base = System.getProperty(BASE_URL_PROPERTY, baseUrl);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
			// Each of the connect and read limits is 15 s. Passing either limit becomes a type 1
			// ServerException.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestMethod(type.name());
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet())
					connection.setRequestProperty(header.getKey(), header.getValue());
			}
			OutputStream out = connection.getOutputStream();
			out.write(buildQuery(nameValuePairs).getBytes("UTF-8"));
			out.close();
			int status = connection.getResponseCode();
			// HttpURLConnection throws from getInputStream for statuses of 400 and up, so those
			// bodies are read from the error stream. That stream can be null, which leaves the
			// body empty.
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				// read returns -1 at the end of the stream, which ends the loop.
				for (int n; (n = in.read(buffer)) > 0;)
					body.write(buffer, 0, n);
				in.close();
			}
			connection.disconnect();
			return new HttpResponse(status, body.toByteArray());
		} catch (IOException e) {
			// Only transport failures land here. An HTTP error status still returns a response for
			// the parser.
			throw new ServerException(e instanceof SocketTimeoutException ? 1 : 0, e);
		}
	}

	/**
	 * The same request for calls that carry a password; the passport base URL is already https.
	 */
	public static HttpResponse requestSecure(Context context, RequestType type, String baseUrl,
			String path, String[] nameValuePairs, Map<String, String> headers)
			throws ServerException {
		return request(context, type, baseUrl, path, nameValuePairs, headers);
	}

	/**
	 * 0 for HTTP 200, otherwise the server's error number (111 for "USS-0111").
	 */
	public static int getResultCode(HttpResponse response) {
		return ResultParser.parseStatus(response);
	}

	/**
	 * The server's "USS-" error code of a failed answer.
	 */
	public static String getErrorCode(HttpResponse response) {
		return ResultParser.parseErrorCode(response);
	}
}
