/*
 * A WebView that reports whether its page can still scroll sideways, using the view's horizontal
 * scroll offset, range and extent.
 */
package com.mivorio.dev9483.app93579;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ExtendedWebView extends WebView {
    public ExtendedWebView(Context context) {
        super(context);
    }
    
    public ExtendedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Negative direction checks scrolling left, otherwise scrolling right.
    public final boolean canScroll(int direction) {
        final int offset = computeHorizontalScrollOffset();
        final int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        
        if (range == 0) {
            return false;
        } else if (direction < 0) {
            return offset > 0;
        } else {
            // The range is the largest offset reachable, so with a range of 800 an offset of 799
            // already returns false and a one-pixel remainder counts as the right edge.
            return offset < range - 1;
        }
    }
}
