package com.lenovo.lsf.lenovoid.data2;

import java.io.UnsupportedEncodingException;

/**
 * HTTP status and body of a passport answer; the body is read once and kept as bytes.
 */
public final class HttpResponse {
	public int statusCode;
	private final byte[] body;

	public HttpResponse(int statusCode, byte[] body) {
		this.statusCode = statusCode;
		this.body = body;
	}

	public final String getText() {
		try {
			// The bytes are decoded on each call and are not cached.
			return new String(this.body, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Not reached in practice, since UTF-8 is always available.
			return null;
		}
	}

	public final byte[] getBytes() {
		return this.body;
	}
}
