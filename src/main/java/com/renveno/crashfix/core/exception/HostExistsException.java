/*
 * Checked exception with no state of its own; the four constructors match the standard Exception
 * ones.
 */
package com.renveno.crashfix.core.exception;

public class HostExistsException extends Exception {
	public HostExistsException() {
	}

	public HostExistsException(String detailMessage) {
		super(detailMessage);
	}

	public HostExistsException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public HostExistsException(Throwable throwable) {
		super(throwable);
	}
}
