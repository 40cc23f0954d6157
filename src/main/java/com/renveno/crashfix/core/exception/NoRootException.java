/*
 * Checked exception with no fields; each constructor forwards message and cause to Exception.
 */
package com.renveno.crashfix.core.exception;

public class NoRootException extends Exception {
	public NoRootException() {
	}

	public NoRootException(String detailMessage) {
		super(detailMessage);
	}

	public NoRootException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public NoRootException(Throwable throwable) {
		super(throwable);
	}
}
