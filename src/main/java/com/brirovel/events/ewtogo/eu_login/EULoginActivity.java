/*
 * Shows the EU Login page in a WebView and returns the received ticket as the activity result. The
 * caller passes a service in the intent; it becomes the page's service parameter and also the
 * prefix that marks the redirect carrying the ticket. If the page asks to hand over to the EU
 * Login app, that app is opened with a callback link instead. ExtrasAccessor.handleTicketIntent
 * reads any ticket that arrives later by intent. An SSL error, or a failure to open the app, ends
 * the activity with a null ticket.
 */
package com.brirovel.events.ewtogo.eu_login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import eu.europa.publications.eventsateu.R;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

/**
 * Signs the user in to EU Login, in a WebView or through the EU Login app,
 * and returns the received ticket as the activity result.
 */
public final class EULoginActivity extends Activity {

    /**
     * Despite the names, serviceExtraKey carries the ticket in the result, and tokenExtraKey
     * carries the service in both directions.
     */
    private static String serviceExtraKey;
    private static String tokenExtraKey;
    /**
     * Lazy because getIntent has no value while the constructor runs. Both values are computed on
     * first use in onCreate and then reused.
     */
    private final Lazy<String> serviceLazy;
    private final Lazy<String> loginUrlLazy;
    protected WebView webView;

    public static final class ExtrasAccessor {
        public final String getServiceKey() {
            return EULoginActivity.serviceExtraKey;
        }

        public final String getTokenKey() {
            return EULoginActivity.tokenExtraKey;
        }

        /**
         * Calls back and returns true only when the data URI has both a ticket and a service
         * parameter. For example, "?ticket=T&service=S" calls handleTicket("T", "S"). Missing
         * data, or a missing parameter, returns false with no call.
         */
        public final boolean handleTicketIntent(Intent intent, Function2<? super String, ? super String, Unit> handleTicket) {
            Uri data = intent.getData();
            String ticket = data != null ? data.getQueryParameter("ticket") : null;
            String service = data != null ? data.getQueryParameter("service") : null;
            if (data != null && ticket != null && service != null) {
                handleTicket.invoke(ticket, service);
                return true;
            } else {
                return false;
            }
        }

        private ExtrasAccessor() {
        }
    }

    public static final ExtrasAccessor extras;

    public EULoginActivity() {
        serviceLazy = LazyKt.lazy(new Function0<String>() {
            @Override
            public String invoke() {
                return EULoginActivity.this.getIntent().getStringExtra(EULoginActivity.extras.getTokenKey());
            }
        });
        loginUrlLazy = LazyKt.lazy(new Function0<String>() {
            @Override
            public String invoke() {
                // Uri.Builder percent-encodes the service value placed in the query.
                return Uri.parse("https://ecas.ec.europa.eu").buildUpon().appendPath("cas").appendPath("login")
                        .appendQueryParameter("service", EULoginActivity.this.getService()).toString();
            }
        });
    }

    public final String getService() {
        return this.serviceLazy.getValue();
    }

    public final String getUrl() {
        return this.loginUrlLazy.getValue();
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent.
     */
    public final boolean isEcasInstalled() {
        try {
            this.getPackageManager().getPackageInfo("eu.europa.ec.ecas", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView history and closes the activity only from its first page.
        if (this.webView.canGoBack()) {
            this.webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Builds the EU Login app link that calls back to the given URL.
     */
    private final String buildEcasUrl(Uri uri) {
        if (uri == null) {
            throw new IllegalArgumentException("Url cannot be null.");
        }

        // The whole callback is percent-encoded, for example ":" becomes "%3A" and "/" becomes
        // "%2F", so it stays inside the callback parameter.
        String encodedUrl = Uri.encode(uri.toString());

        return String.format("ecas://m2mauth/?callback=%s", encodedUrl);
    }

    /**
     * Passes the result back to the calling activity and closes this one.
     */
    private final void finishWithResult(String ticket, String service) {
        // RESULT_OK is set even when both values are null.
        Intent intent = new Intent();
        intent.putExtra(serviceExtraKey, ticket);
        intent.putExtra(tokenExtraKey, service);
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    private final void launchEcas(final Uri originUrl) {
        // Without the app, a dialog is shown and the activity stays open on the WebView.
        if (!this.isEcasInstalled()) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setMessage("EU Login application is not installed");
            dialogBuilder.setPositiveButton("Ok", NoOpClickListener.INSTANCE);

            AlertDialog dialog = dialogBuilder.create();

            dialog.show();
        } else {
            try {
                String ecasUrl = buildEcasUrl(originUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ecasUrl));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(intent);
            } catch (Exception e) {
                this.finishWithResult(null, null);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.eu_login_activity);
        this.webView = this.findViewById(R.id.eu_login_activity_web);

        WebSettings settings;

        settings = this.webView.getSettings();
        settings.setDomStorageEnabled(true);

        settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);

        this.webView.setWebChromeClient(new DefaultChromeClient());

        this.webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Cancelling stops the load, and the caller receives a null ticket.
                handler.cancel();
                EULoginActivity.this.finishWithResult(null, null);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The platform calls this overload from API 24 and the String overload on older
                // versions; both go through handleUrl.
                String url = request.getUrl().toString();
                return this.handleUrl(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return this.handleUrl(view, url);
            }

            // Catches the redirect back to the service and the hand-over to the EU Login app.
            private final boolean handleUrl(WebView view, String url) {
                String service = EULoginActivity.this.getService();
                // A URL starting with the service (case-sensitive) is the redirect after sign-in.
                // Its ticket, possibly null, is returned and the load is stopped. Returning false
                // lets the WebView load any other URL itself.
                if (StringsKt.startsWith(url, service, false)) {
                    String ticket = Uri.parse(url).getQueryParameter("ticket");
                    EULoginActivity.this.finishWithResult(ticket, null);
                    return true;
                } else if (StringsKt.startsWith(url, "ecas://onmobile?", false)) {
                    // The app receives this app's own callback link, not the page's URL.
                    EULoginActivity.this.launchEcas(Uri.parse("ewtogo://signin/android/"));
                    return true;
                } else {
                    return false;
                }
            }
        });

        // The first getUrl call also reads the service from the intent.
        this.webView.loadUrl(this.getUrl());
    }

    public static final String getServiceExtraKey() {
        return serviceExtraKey;
    }

    public static final String getTokenExtraKey() {
        return tokenExtraKey;
    }

    static {
        extras = new ExtrasAccessor();
        serviceExtraKey = "ECAS_SERVICE";
        tokenExtraKey = "ECAS_TOKEN";
    }
}
