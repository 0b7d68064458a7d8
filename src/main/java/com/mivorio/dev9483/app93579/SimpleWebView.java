/*
 * Final subclass that adds nothing to WebViewBase and only closes its hierarchy.
 */
package com.mivorio.dev9483.app93579;

public final class SimpleWebView extends WebViewBase {
}
