/*
 * Tap handler for a view: each click passes the stored URL to openUrl on the About6914 instance it
 * was built with.
 */
package com.mivorio.dev9483.app93579;

import android.view.View;

final class AboutUrlTapListener implements View.OnClickListener {
    final String url;
    final About6914 about;

    AboutUrlTapListener(About6914 about, String url) {
        this.about = about;
        this.url = url;
    }

    @Override
    public final void onClick(View v) {
        about.openUrl(url);
    }
}
