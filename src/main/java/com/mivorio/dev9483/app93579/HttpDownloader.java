/*
 * Downloads one URL with HttpURLConnection. download checks the status and the Content-Type, then
 * streams the body in 64 KB reads into toFile's path plus ".part", reporting progress as it goes.
 * When the body ends it renames that file onto toFile.
 */
package com.mivorio.dev9483.app93579;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * Fetches one URL into a file. The body goes to a ".part" file that becomes toFile only when
 * complete, so an existing toFile is always a whole download.
 */
final class HttpDownloader {
	private HttpDownloader() {
	}

	/**
	 * Throws IOException on a non-2xx answer or an unacceptable Content-Type. Returns early, without
	 * the file, once listener.cancelled is set. The listener may be null.
	 */
	static void download(String fromUri, File toFile, String acceptHeader, Collection unacceptableMimeTypes,
			DownloadListener listener) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
		File partFile = new File(toFile.getPath() + ".part");
		try {
			if (acceptHeader != null) {
				connection.setRequestProperty("Accept", acceptHeader);
			}
			int code = connection.getResponseCode();
			if (code < 200 || code > 299) {
				throw new IOException("HTTP " + code + " " + connection.getResponseMessage() + ": " + fromUri);
			}
			String type = connection.getContentType();
			if (type != null && unacceptableMimeTypes != null
					&& unacceptableMimeTypes.contains(type.split(";")[0].trim().toLowerCase())) {
				throw new IOException("Unacceptable content type " + type + ": " + fromUri);
			}
			// getContentLength gives -1 when the length is unknown, and the listener then receives
			// -1 as its total.
			long total = connection.getContentLength();
			long bytes = 0;
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(partFile);
			try {
				byte[] buffer = new byte[65536];
				for (int n; (n = in.read(buffer)) != -1;) {
					// Returning here still runs both finally blocks, which close the streams and
					// delete the part file.
					if (listener != null && listener.cancelled) {
						return;
					}
					out.write(buffer, 0, n);
					bytes += n;
					if (listener != null) {
						listener.onProgress(bytes, total);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (!partFile.renameTo(toFile)) {
				throw new IOException("Unable to write " + toFile);
			}
		} finally {
			// This runs on every exit; after a successful rename no part file remains, so the
			// delete finds nothing.
			partFile.delete();
			connection.disconnect();
		}
	}
}
