/*
 * Runs MainActivity under Robolectric and plays the Dart side of its method channel. launch starts
 * the activity. call sends a method with a one-entry argument map and returns an Answer that
 * records the reply. signInLink builds the deep links that end an EU Login. The tests cover date
 * patterns, the ecas sign-in through EULoginActivity or through a link, unknown methods, and
 * registering Firebase messaging twice. EULoginActivityTest reuses launch, call and SERVICE.
 */
package com.brirovel.events.ewtogo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.brirovel.events.ewtogo.eu_login.EULoginActivity;

import eu.europa.publications.eventsateu.R;

import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The ticket redirect in the ecas test and the service parameter of the sign-in links are both
     * built from this same value.
     */
    public static final String SERVICE = "https://events.example/login";

    /** What the Dart side gets back from one call. */
    public static final class Answer implements MethodChannel.Result {
        /**
         * success sets value and answered together, and notImplemented is set on its own, so a
         * test can tell a reply, an unhandled method or no answer yet apart.
         */
        Object value;
        boolean answered;
        boolean notImplemented;

        @Override
        public void success(Object result) {
            value = result;
            answered = true;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
        }
    }

    /** Launches MainActivity as Android's launcher does, or from the given intent. */
    public static ActivityController<MainActivity> launch(Intent intent) {
        // A null intent means a normal start from the home screen; the sign-in tests pass a deep
        // link instead.
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        // setup drives the activity through create, start and resume, so its engine and channel
        // handler are in place when this returns.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Calls a method on the date channel from the Dart side. */
    public static Answer call(MainActivity activity, String method, String key, String value) {
        Answer answer = new Answer();
        // Every method, ecas included, goes over this one channel; tests that read the answer
        // right after this line rely on the reply arriving within send.
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().send("com.brirovel.mobile/date",
                new MethodCall(method, Collections.singletonMap(key, value)), answer);
        return answer;
    }

    static Intent signInLink(String query) {
        // The query is appended as given, unencoded, to the app's sign-in deep link.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("ewtogo://signin/android/?" + query));
    }

    @Test
    @Config(qualifiers = "fr")
    public void formatDateAnswersTheBestPatternForTheLocale() {
        Answer answer = call(launch(null).get(), "formatDate", "pattern", "yMMMd");
        // The fr qualifier sets a French locale, and the year, abbreviated month and day skeleton
        // is expected back in French day-first order.
        assertEquals("d MMM y", answer.value);
    }

    @Test
    public void ecasSignsInThroughEULoginActivityAndAnswersTheTicket() {
        MainActivity activity = launch(null).get();
        Answer answer = call(activity, "ecas", "service", SERVICE);

        // The login must be started for a result, so that the ticket can come back to
        // MainActivity.
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(EULoginActivity.class.getName(), login.getComponent().getClassName());
        EULoginActivity loginActivity = Robolectric.buildActivity(EULoginActivity.class, login).setup().get();
        WebView webView = loginActivity.findViewById(R.id.eu_login_activity_web);
        // This plays the login server redirecting back to the service URL with ticket ST-1.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, SERVICE + "?ticket=ST-1");
        // Robolectric does not pass results between activities on its own, so nothing reaches the
        // Dart side until receiveResult below.
        assertFalse(answer.answered);

        // Hands EULoginActivity's result to MainActivity as RESULT_OK; the answer is then a map
        // whose ticket entry is ST-1.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, shadowOf(loginActivity).getResultIntent());
        assertEquals("ST-1", ((Map<?, ?>) answer.value).get("ticket"));
    }

    @Test
    public void signInLinkThatStartsTheAppAnswersEcasAtOnce() {
        MainActivity activity = launch(signInLink("ticket=ST-2&service=" + SERVICE)).get();
        Answer answer = call(activity, "ecas", "service", SERVICE);

        // A ticket already brought by the launching link must be answered at once, without opening
        // EULoginActivity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("ST-2", ((Map<?, ?>) answer.value).get("ticket"));
        assertEquals(SERVICE, ((Map<?, ?>) answer.value).get("service"));
    }

    @Test
    public void laterSignInLinkAnswersTheWaitingEcasCallAndAnIncompleteOneIsIgnored() {
        ActivityController<MainActivity> controller = launch(null);
        Answer answer = call(controller.get(), "ecas", "service", SERVICE);
        // An unrelated call between the ecas call and the link checks that the pending ecas answer
        // is kept.
        call(controller.get(), "formatDate", "pattern", "yMMMd");

        // A link with a ticket but no service must leave the waiting ecas call unanswered.
        controller.newIntent(signInLink("ticket=ST-3"));
        assertFalse(answer.answered);

        controller.newIntent(signInLink("ticket=ST-3&service=" + SERVICE));
        assertEquals("ST-3", ((Map<?, ?>) answer.value).get("ticket"));
    }

    @Test
    public void otherMethodsAreNotImplemented() {
        // shareEvent is simply a method name the activity does not handle.
        Answer answer = call(launch(null).get(), "shareEvent", "id", "1");
        assertTrue(answer.notImplemented);
    }

    @Test
    public void firebaseMessagingIsRegisteredOncePerRegistry() {
        ShimPluginRegistry registry = new ShimPluginRegistry(launch(null).get().getFlutterEngine());
        FirebaseRegistrant.INSTANCE.registerPlugins(registry);
        // ShimPluginRegistry throws when a key is taken twice, so this second call passes only if
        // registerPlugins skips keys already present.
        FirebaseRegistrant.INSTANCE.registerPlugins(registry);

        // Both the messaging plugin's key and FirebaseRegistrant's own key are expected to be
        // taken.
        assertTrue(registry.hasPlugin("io.flutter.plugins.firebasemessaging.FirebaseMessagingPlugin"));
        assertTrue(registry.hasPlugin(FirebaseRegistrant.class.getCanonicalName()));
    }
}
