/*
 * Click handler that, whenever its view is tapped, hands the URL fixed at construction to the
 * About6914 instance's openUrl.
 */
package com.mivorio.dev9483.app93579;

import android.view.View;

final class AboutUrlClickListener implements View.OnClickListener {
    final String url;
    final About6914 about;

    AboutUrlClickListener(About6914 about, String url) {
        this.about = about;
        this.url = url;
    }

    @Override
    public final void onClick(View v) {
        about.openUrl(url);
    }
}
