/*
 * Unchecked license-failure exception whose getMessage and toString both return the given message,
 * or a fixed notice when none was given.
 */
package com.brilalor.license;

/**
 * Thrown when a product license is wrong
 *
 */
public class LicenseException extends RuntimeException {
	private String message = "";

	public LicenseException(){}

	public LicenseException(String m) {
		this.message = m;
	}

	@Override
	public String getMessage() {
		return this.toString();
	}

	@Override
	public String toString() {
		// An empty message, as left by the no-argument constructor, selects the default notice.
		if (this.message.equals("")) {
			return "Invalid License, please visit www.licensing.example to obtain an up to date license";
		} else
			return this.message;
	}
}
