/*
 * Ties one download's source URI to FileDownloader, so progress reports are rebroadcast under that
 * URI.
 */
package com.mivorio.dev9483.app93579;

/**
 * One download's cancel flag and progress sink, handed to HttpDownloader by FileDownloader.
 */
final class DownloadListener {
	final FileDownloader service;
	final String fromUri;
	/**
	 * Volatile, so a cancel set on one thread is seen by the thread running the download.
	 */
	volatile boolean cancelled;

	DownloadListener(FileDownloader service, String fromUri) {
		this.service = service;
		this.fromUri = fromUri;
	}

	void onProgress(long bytes, long totalBytes) {
		service.broadcastProgress(fromUri, bytes, totalBytes);
	}
}
