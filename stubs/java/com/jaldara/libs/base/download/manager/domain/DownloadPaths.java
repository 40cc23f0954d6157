// Stand-in for the maker's base library (com.jaldara.libs, not served): where an item is fetched from.
package com.jaldara.libs.base.download.manager.domain;

import java.io.Serializable;

public class DownloadPaths implements Serializable {
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
