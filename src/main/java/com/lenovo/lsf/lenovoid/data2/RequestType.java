package com.lenovo.lsf.lenovoid.data2;

/**
 * HTTP method of a passport request; every call is a form POST.
 */
public enum RequestType {
	/**
	 * setRequestMethod is given name(), so every constant must be a valid HTTP method name.
	 */
	POST
}
