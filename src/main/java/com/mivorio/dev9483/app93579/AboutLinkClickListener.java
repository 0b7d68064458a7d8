/*
 * Click listener bound to one URL: any click on the view it is attached to passes that stored URL
 * to About6914.openUrl.
 */
package com.mivorio.dev9483.app93579;

import android.view.View;

final class AboutLinkClickListener implements View.OnClickListener
{
    final String url;
    final About6914 about;

    AboutLinkClickListener(About6914 about, String url)
    {
        this.about = about;
        this.url = url;
    }

    @Override
    public void onClick(View view)
    {
        about.openUrl(url);
    }
}
