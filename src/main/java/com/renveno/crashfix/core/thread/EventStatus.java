/*
 * Identifies each event kind; BaseEvent stores it as the result status.
 */
package com.renveno.crashfix.core.thread;

public enum EventStatus {
	DOWNLOAD, UPZIP, CHMOD, MV, INSTALL, HOSTS, REBOOT, WEBVIEW, UNINSTALL;
}
