/*
 * A WebViewBase subtype that declares no members of its own.
 */
package com.mivorio.dev9483.app93579;

public final class NullAdWebView extends WebViewBase
{
}
