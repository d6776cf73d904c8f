/*
 * WebChromeClient with no overrides, so the WebView keeps the default chrome behaviour.
 */
package com.brirovel.events.ewtogo.eu_login;

import android.webkit.WebChromeClient;

public final class DefaultChromeClient extends WebChromeClient {

    DefaultChromeClient() {
    }
}
