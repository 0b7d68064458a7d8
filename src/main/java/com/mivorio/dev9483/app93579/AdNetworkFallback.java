/*
 * Inline banner variant that never displays anything. Each override returns zero for the layout
 * and stub ids, null for the view, and false from every setup, availability and show call, so
 * callers always see it as unable to show.
 */
package com.mivorio.dev9483.app93579;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class AdNetworkFallback extends InlineBannerView {
    @Override
    protected final int getLayoutId() {
        // Zero is never a valid Android resource id, so this and the stub id below name no layout.
        return 0;
    }

    @Override
    protected final int getViewStubId() {
        return 0;
    }

    @Override
    public final View inflateView(LayoutInflater layoutInflater) {
        return null;
    }

    @Override
    protected final boolean setupView(View view) {
        return false;
    }

    @Override
    protected final boolean canShow() {
        return false;
    }

    @Override
    public final boolean showIn(Activity activity) {
        return false;
    }

    @Override
    public final boolean show(Activity activity, ViewGroup viewGroup, SlideDirection slideDirection) {
        return false;
    }
}
