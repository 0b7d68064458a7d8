/*
 * Static helpers for URLs and connectivity: resolving a link against a base URL, inspecting the
 * device's active network, and probing a URL with an HTTP HEAD request. The two network checks
 * share one lookup of the ConnectivityManager's active NetworkInfo, and isConnectedNetwork builds
 * on isFastNetwork. Checked parse and I/O errors are printed and come back as an empty string or
 * false instead of being thrown.
 */
package com.mivorio.dev9483.app93579;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

public final class NetworkUtils {
    public static String resolveUrl(String possiblyRelativeUrl, String baseUrl) {
        String newUrl = "";
        // A null link skips all work and yields the empty string.
        if (possiblyRelativeUrl != null) {
            // Absolute http:, https: or rtsp: links, matched case-insensitively, are returned
            // unchanged. The length checks keep substring in range, so "http" (4 chars) falls
            // through to resolution.
            if (possiblyRelativeUrl.length() > 4 && "http:".equalsIgnoreCase(possiblyRelativeUrl.substring(0, 5))
                    || possiblyRelativeUrl.length() > 5 && "https:".equalsIgnoreCase(possiblyRelativeUrl.substring(0, 6))
                    || possiblyRelativeUrl.length() > 4 && "rtsp:".equalsIgnoreCase(possiblyRelativeUrl.substring(0, 5))) {
                newUrl = possiblyRelativeUrl;
            } else {
                try {
                    URI uri = new URI(baseUrl);
                    URI uri2 = new URI(possiblyRelativeUrl);
                    uri = uri.resolve(uri2);
                    if (uri != null) {
                        newUrl = uri.toString();
                        // A result URLUtil rejects, such as a still-relative "b/c.mp3" when the
                        // base is relative too, becomes empty.
                        if (!URLUtil.isValidUrl(newUrl)) {
                            newUrl = "";
                        }
                    }
                } catch (URISyntaxException ex) {
                    ex.printStackTrace();
                    newUrl = "";
                }
            }
        }
        return newUrl;
    }

    /**
     * True when connected: over a non-roaming Wi-Fi or Ethernet link, or any other connected network.
     */
    public static boolean isConnectedNetwork(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // The fast-link test runs first; only when it fails is the active network checked for any
        // connected type.
        boolean connectionFound = isFastNetwork(context);
        if (!connectionFound) {
            networkInfo = getActiveNetworkInfo(context);
            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            }
        }
        return connectionFound;
    }

    /**
     * True on a non-roaming Wi-Fi or Ethernet link.
     */
    public static boolean isFastNetwork(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // A null NetworkInfo means no active network and gives false. Roaming rules a link out
        // even when it is Wi-Fi.
        return networkInfo != null
                && !networkInfo.isRoaming()
                && (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET
                || networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isUrlReachable(String url) {
        if (url != null && url.length() > 0) {
            try {
                HttpURLConnection urlc = (HttpURLConnection) new URI(url).toURL().openConnection();
                try {
                    // HEAD asks for the status and headers only, without downloading the body.
                    urlc.setRequestMethod("HEAD");
                    // Only 200 counts as reachable, so a redirect or a 204 yields false.
                    return urlc.getResponseCode() == HttpURLConnection.HTTP_OK;
                } finally {
                    // This runs whether reading the status succeeds or throws, so the connection
                    // is closed either way.
                    urlc.disconnect();
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The cast result is used without a null check, so the context must provide a connectivity
        // service.
        return connectivityManager.getActiveNetworkInfo();
    }
}
