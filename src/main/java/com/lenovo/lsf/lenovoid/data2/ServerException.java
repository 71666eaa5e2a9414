package com.lenovo.lsf.lenovoid.data2;

/**
 * A request that got no answer. Type 1 is a timeout, type 0 any other transport failure.
 */
public final class ServerException extends Exception {
	/**
	 * 1 for a timeout, 0 for any other IOException, as set by HttpClient.request.
	 */
	private final int type;

	public ServerException(int type, Throwable cause) {
		super(cause);
		this.type = type;
	}

	public final int getType() {
		return this.type;
	}
}
