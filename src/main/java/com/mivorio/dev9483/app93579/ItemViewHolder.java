package com.mivorio.dev9483.app93579;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder used to cache a list item's views.
 */
final class ItemViewHolder {
    /**
     * Plain fields with no logic; callers fill and read them directly.
     */
    TextView titleView;
    TextView subtitleView;
    ImageView iconView;
}
