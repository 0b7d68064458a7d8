/*
 * Opens a URL through the platform's ACTION_VIEW intent.
 */
package com.mivorio.dev9483.app93579;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

final class UrlOpener {
	private UrlOpener() {
	}

	/**
	 * Opens the URL in whatever app views it (a browser); throws ActivityNotFoundException when
	 * there is none.
	 */
	static void openUrl(Context context, String url) {
		// Uri.parse does not check the string, so a malformed URL reaches startActivity as it is.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
