/*
 * Tests EULoginActivity, the WebView screen that runs the EU Login page for MainActivity's ecas
 * call. Each test starts from the intent a real ecas call produces and then drives the WebView's
 * client directly. Ordinary URLs load in place. ecas URLs go to the EU Login app, or show a dialog
 * when it is missing. SSL errors cancel and finish, and back steps through the WebView before
 * closing.
 */
package com.brirovel.events.ewtogo.eu_login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brirovel.events.ewtogo.MainActivity;
import com.brirovel.events.ewtogo.MainActivityTest;

import eu.europa.publications.eventsateu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EULoginActivityTest {

    EULoginActivity activity;
    WebView webView;
    WebViewClient client;

    /** Starts EULoginActivity with the intent that MainActivity's ecas call starts. */
    @Before
    public void startFromEcasCall() {
        MainActivity main = MainActivityTest.launch(null).get();
        MainActivityTest.call(main, "ecas", "service", MainActivityTest.SERVICE);
        // Using the intent MainActivity actually started ties these tests to the extras it puts
        // in, rather than to a hand-built intent.
        Intent login = shadowOf(main).getNextStartedActivity();
        activity = Robolectric.buildActivity(EULoginActivity.class, login).setup().get();
        webView = activity.findViewById(R.id.eu_login_activity_web);
        client = shadowOf(webView).getWebViewClient();
    }

    @Test
    public void loadsTheLoginPageAndLetsOtherUrlsLoad() {
        // The login URL carries the ecas call's service value, percent-encoded, as its service
        // parameter.
        assertEquals("https://ecas.ec.europa.eu/cas/login?service=https%3A%2F%2Fevents.example%2Flogin",
                shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        // false lets the WebView load the page itself; the activity stays open.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://ecas.ec.europa.eu/cas/mfa"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void handsOverToTheInstalledEULoginApp() {
        PackageInfo ecas = new PackageInfo();
        ecas.packageName = "eu.europa.ec.ecas";
        // Registering a package under this name is what makes the EU Login app count as installed.
        shadowOf(activity.getPackageManager()).installPackage(ecas);

        assertTrue(client.shouldOverrideUrlLoading(webView, "ecas://onmobile?id=1"));
        Intent handOver = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, handOver.getAction());
        // The hand-over asks the app to call back to the encoded sign-in deep link, the same form
        // MainActivityTest's signInLink builds, which leads back into MainActivity.
        assertEquals("ecas://m2mauth/?callback=ewtogo%3A%2F%2Fsignin%2Fandroid%2F", handOver.getDataString());
    }

    @Test
    public void saysWhenTheEULoginAppIsMissing() {
        // The ecas URL is still intercepted when the app is missing; only the dialog appears.
        assertTrue(client.shouldOverrideUrlLoading(webView, "ecas://onmobile?id=1"));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("EU Login application is not installed",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Ok", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Nothing is started in this case.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sslErrorCancelsAndEndsWithAnEmptyResult() {
        // A one-element array lets the anonymous handler record the cancel from inside its method.
        final boolean[] cancelled = {false};
        // The SslError argument is null, so the client is expected to cancel without reading it.
        client.onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);

        assertTrue(cancelled[0]);
        assertTrue(activity.isFinishing());
        // A result intent must still be set, since getStringExtra is called on it, but it carries
        // no service extra.
        assertNull(shadowOf(activity).getResultIntent().getStringExtra(EULoginActivity.getServiceExtraKey()));
    }

    @Test
    public void backGoesBackInTheWebViewFirst() {
        // With history to go back to, back steps the WebView once and keeps the activity open;
        // without history, it finishes.
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(webView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
