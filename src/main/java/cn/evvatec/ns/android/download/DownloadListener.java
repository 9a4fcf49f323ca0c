/*
 * Receives a snapshot of a download's status code, error text, byte counts and target file.
 */
package cn.evvatec.ns.android.download;

import java.io.File;

public interface DownloadListener {
	void onStatus(int status, String downloadErrorMessage, int downloadedBytes, int totalSize, File file);
}
