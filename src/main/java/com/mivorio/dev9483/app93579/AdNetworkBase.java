/*
 * Banner network with nothing to show: setupView and canShow always answer false and both resource
 * ids are 0, so a lookup by its layout id cannot match a real view.
 */
package com.mivorio.dev9483.app93579;

import android.view.View;

/**
 * Stand-in for the AdMob banner network (its SDK is not rebuilt here): no layout, no stub, and it
 * never shows an ad, so InlineBannerView.showIn returns false.
 */
class AdNetworkBase extends InlineBannerView {
	@Override
	protected boolean setupView(View v) {
		return false;
	}

	@Override
	protected int getLayoutId() {
		return 0;
	}

	@Override
	protected int getViewStubId() {
		return 0;
	}

	@Override
	protected boolean canShow() {
		return false;
	}
}
