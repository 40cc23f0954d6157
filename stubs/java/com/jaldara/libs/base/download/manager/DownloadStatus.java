// Stand-in for the maker's base library (com.jaldara.libs, not served): the states of a download.
package com.jaldara.libs.base.download.manager;

public enum DownloadStatus {
	STARTED, DOWNLOADING, COMPLETE, CANCELED, ERROR
}
