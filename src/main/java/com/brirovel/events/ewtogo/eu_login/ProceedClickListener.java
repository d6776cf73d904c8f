/*
 * Dialog button listener that lets a WebView continue past the SSL error held by the given
 * handler.
 */
package com.brirovel.events.ewtogo.eu_login;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

final class ProceedClickListener implements DialogInterface.OnClickListener {

    // Handler of the pending SSL error
    final SslErrorHandler handler;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Proceeding continues the load that this SSL error paused.
        handler.proceed();
    }

    ProceedClickListener(SslErrorHandler handler) {
        this.handler = handler;
    }
}
