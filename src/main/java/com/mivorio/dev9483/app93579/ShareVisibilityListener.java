/*
 * Reports the share item as visible only when the provider has a ShareEnabledCheck that returns
 * true; with no check set, the item stays hidden.
 */
package com.mivorio.dev9483.app93579;

final class ShareVisibilityListener implements ShareVisibility {
    final ShareActionProvider provider;

    private ShareVisibilityListener(ShareActionProvider provider) {
        this.provider = provider;
    }

    ShareVisibilityListener(ShareActionProvider provider, byte unused) {
        this(provider);
    }

    @Override
    public final boolean isVisible() {
        boolean isEnabled = false;
        if(provider.shareEnabledCheck != null)
            isEnabled = provider.shareEnabledCheck.isShareEnabled();

        return isEnabled;
    }
    
}
