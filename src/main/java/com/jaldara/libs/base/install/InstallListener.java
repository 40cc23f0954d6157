/*
 * Callback contract for an install item of type T, covering preparation, loaded attributes,
 * progress, verification, success, cancel and errors, plus a continueProcess query and a
 * notifyData call.
 */
package com.jaldara.libs.base.install;

public interface InstallListener<T> {

	void onError(Integer error_code, Throwable t, T install);

	void onLoadAttributes(T install, InstallManifest installManifest);

	void onSuccess(T install, Boolean delay);

	void onInstallApk(T install);

	boolean continueProcess();

	void notifyData();

	void onProgress(Long count, Long current, T install);

	void onCancel(T install);

	void onPrepare(Boolean success, T install);

	void verifyComplete(T install);

	void onLaunchSystemInstall(T install, String errorMsg);
}
