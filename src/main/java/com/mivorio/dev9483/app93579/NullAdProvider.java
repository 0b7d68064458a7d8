/*
 * An InlineBannerView in which every overridden method declines: each show, setup and canShow call
 * returns false, inflation gives null and both resource ids are 0. Callers must therefore cope
 * with a null view and a false result.
 */
package com.mivorio.dev9483.app93579;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class NullAdProvider extends InlineBannerView
{
    @Override
    public final boolean show(Activity activity, ViewGroup group, SlideDirection direction) {
        return false;
    }

    @Override
    public final View inflateView(LayoutInflater inflater) {
        return null;
    }

    @Override
    protected final boolean setupView(View view) {
        return false;
    }

    @Override
    public final boolean showIn(Activity activity) {
        return false;
    }

    @Override
    protected final int getLayoutId() {
        return 0;
    }

    @Override
    protected final int getViewStubId() {
        return 0;
    }

    @Override
    protected final boolean canShow() {
        return false;
    }
}
