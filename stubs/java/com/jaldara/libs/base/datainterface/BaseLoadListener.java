// Stand-in for the maker's base library (com.jaldara.libs, not served): callbacks of a request, on the main thread.
package com.jaldara.libs.base.datainterface;

import com.jaldara.libs.base.datainterface.impl.support.Result;

public class BaseLoadListener {
	public void onComplete(IDao.ResultType resultType) {
	}

	public void onError(Result result) {
	}
}
