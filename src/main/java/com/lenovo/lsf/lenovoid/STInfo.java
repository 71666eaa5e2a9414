package com.lenovo.lsf.lenovoid;

/**
 * A service ticket with its time to live, and whether getting it succeeded.
 */
public final class STInfo {
	private final boolean ok;
	private final String st;
	/**
	 * The time to live as the server's text; it is not parsed here.
	 */
	private final String stTTL;

	public STInfo(boolean ok, String st, String stTTL) {
		this.ok = ok;
		this.st = st;
		this.stTTL = stTTL;
	}

	public final String getSt() {
		return this.st;
	}

	public final String getStTTL() {
		return this.stTTL;
	}
}
