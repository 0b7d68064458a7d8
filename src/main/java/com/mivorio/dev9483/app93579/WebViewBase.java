package com.mivorio.dev9483.app93579;

/**
 * Common base of the web-view ad providers (FallbackAdProvider, NullAdWebView, SimpleWebView),
 * which add nothing to it; AdConfig only holds them as types.
 */
class WebViewBase {
}
