/*
 * Base class for a banner whose subclasses supply the layout, the stub id, a show condition and
 * view setup. inflateView builds the banner detached; show adds it to a parent and may schedule a
 * slide-out; showIn instead inflates it into a ViewStub on tall displays. canShow gates every
 * path, so when it returns false nothing is inflated or added.
 */
package com.mivorio.dev9483.app93579;

import android.app.Activity;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public abstract class InlineBannerView
{
    AdHolder adHolder;
    boolean shown = false;

    /**
     * The result decides whether showIn reports success and keeps the stub visible; inflateView
     * ignores it.
     */
    protected abstract boolean setupView(View v);

    protected abstract int getLayoutId();

    protected abstract int getViewStubId();

    protected abstract boolean canShow();

    /**
     * Inflates the layout with no parent and runs setupView; returns null when canShow is false,
     * the inflater is null, or inflation yields nothing.
     */
    public View inflateView(LayoutInflater inflater)
    {
        int layoutId = getLayoutId();
        if (canShow() && inflater != null)
        {
            View bannerView = inflater.inflate(layoutId, null);
            if (bannerView != null)
            {
                setupView(bannerView);
                return bannerView;
            }
        }

        return null;
    }

    /**
     * Shows the banner only on tall displays; returns true only when setupView succeeds on the
     * inflated stub content.
     */
    public boolean showIn(Activity activity)
    {
        if (!canShow() || activity == null) return false;

        boolean adShown = false;
        ViewStub stub = (ViewStub) activity.findViewById(getViewStubId());
        if (activity != null && stub != null)
        {
            if (DisplayUtils.isTallDisplay(activity))
            {
                float density = 1.0f;
                if (activity != null) density = activity.getResources().getDisplayMetrics().density;
                // Minimum height is 50 dp in pixels rounded to nearest, e.g. density 2.0 gives 100
                // and density 1.5 gives 75.
                int minHeight = (int) (50 * density + 0.5f);

                stub.setLayoutResource(getLayoutId());
                // NO_ID leaves the inflated view with the id from its own layout instead of
                // replacing it.
                stub.setInflatedId(View.NO_ID);

                View bannerView = stub.inflate();
                if (bannerView != null)
                {
                    if (minHeight > 0) bannerView.setMinimumHeight(minHeight);
                    adShown = setupView(bannerView);
                }
            }

            // Hides the stub when the display is not tall or setup failed; after inflation
            // ViewStub applies this to the inflated banner instead.
            if (!adShown) stub.setVisibility(View.GONE);
        }

        return adShown;
    }

    /**
     * Returns true whenever content was inflated and added, whether or not a slide is scheduled;
     * direction must be non-null, since switching on null throws NullPointerException.
     */
    public boolean show(Activity activity, ViewGroup parent, SlideDirection direction)
    {
        if (activity != null && parent != null)
        {
            View content = inflateView(activity.getLayoutInflater());
            if (content != null)
            {
                parent.addView(content);
                switch (direction)
                {
                case DOWN:
                    if (LayoutUtils.canSlide(activity))
                    {
                        // new Handler() binds to the calling thread's Looper, so the delayed slide
                        // runs on that thread.
                        Handler h = new Handler();

                        // Moves the view down by its own height (Y from 0 to 1.0 of itself) over
                        // 500 ms, accelerating.
                        TranslateAnimation slideTrans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
                        slideTrans.setDuration(DateUtils.SECOND_IN_MILLIS / 2);
                        slideTrans.setInterpolator(new AccelerateInterpolator(1.0f));
                        slideTrans.setAnimationListener(new AnimationEndListener(content));

                        // Starts the slide 20 seconds (20000 ms) after the banner is added.
                        h.postDelayed(new ViewAnimationRunner(content, slideTrans), DateUtils.SECOND_IN_MILLIS * 20);
                    }
                    break;

                case UP:
                    if (LayoutUtils.canSlide(activity))
                    {
                        Handler h = new Handler();

                        // Same slide as DOWN but ending at -1.0 of its own height, so the view
                        // moves up out of place.
                        TranslateAnimation slideTrans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
                        slideTrans.setDuration(DateUtils.SECOND_IN_MILLIS / 2);
                        slideTrans.setInterpolator(new AccelerateInterpolator(1.0f));
                        slideTrans.setAnimationListener(new AnimationEndListener(content));

                        h.postDelayed(new ViewAnimationRunner(content, slideTrans), DateUtils.SECOND_IN_MILLIS * 20);

                    }
                    break;
                }
                return true;
            }
        }
        return false;
    }
}
