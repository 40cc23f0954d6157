// Stand-in for the maker's base library (com.jaldara.libs, not served): a failed request.
package com.jaldara.libs.base.datainterface.impl.support;

public class Result {
	private final int code;
	private final String msg;

	public Result(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
