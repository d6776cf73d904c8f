/*
 * Connects Flutter to native Android over one method channel. "formatDate" returns a date pattern
 * suited to the current locale, and "ecas" starts an EU Login sign-in whose reply is deferred. A
 * sign-in result can arrive from the launch intent, from a later intent in onNewIntent, or from
 * EULoginActivity through onActivityResult, and each path stores an AuthResult. The waiting
 * channel reply and the stored AuthResult are shared state. deliverAuthResult answers only when
 * both exist, so whichever arrives second triggers the reply.
 */
package com.brirovel.events.ewtogo;

import android.content.Intent;
import android.os.Build;
import android.text.format.DateFormat;

import com.brirovel.events.ewtogo.eu_login.AuthResult;
import com.brirovel.events.ewtogo.eu_login.EULoginActivity;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function2;

import java.util.Locale;

public final class MainActivity extends FlutterActivity {

    /**
     * Both ends of a MethodChannel must use the same name, or calls never reach the handler set
     * below.
     */
    private final String channelName = "com.brirovel.mobile/date";
    /**
     * Tags the login activity launch so onActivityResult can pick out its reply from other
     * activity results.
     */
    private final int requestCode = 1;


    /**
     * Sign-in answer waiting for a Flutter call; null when none is held.
     */
    private AuthResult authResult;
    /**
     * Flutter reply waiting for a sign-in answer; it is kept while the login activity runs and is
     * cleared once answered.
     */
    private MethodChannel.Result pendingResult;

    public final void setAuthResult(AuthResult authResult) {
        this.authResult = authResult;
    }

    public final void setPendingResult(MethodChannel.Result result) {
        this.pendingResult = result;
    }

    /**
     * If a result already waits, for example one taken from the launch intent, the call is
     * answered at once and no login screen opens. The service goes under the getTokenKey key,
     * which is the key EULoginActivity reads its service from.
     */
    public final void startLogin(String service) {
        if(deliverAuthResult()) {
            return;
        }

        Intent intent = new Intent(this, EULoginActivity.class);
        intent.putExtra(EULoginActivity.extras.getTokenKey(), service);

        this.startActivityForResult(intent, this.requestCode);
    }

    /**
     * Reorders a skeleton such as "yMMMd" into the fields and separators of the current locale.
     * Below API 18, which lacks getBestDateTimePattern, the skeleton comes back unchanged.
     */
    public final String getBestDatePattern(String pattern) {
        String isoPattern = pattern;

        Locale locale = LocaleUtils.getCurrentLocale(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            isoPattern = DateFormat.getBestDateTimePattern(locale, pattern);
        }

        return isoPattern;
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine);

        MethodChannel channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), channelName);

        channel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
                // A null method name, or any name other than these two, is answered with
                // notImplemented.
                String method = call.method;
                if (method != null) {
                    if (method.equals("ecas")) {
                        // The reply is kept rather than answered here; deliverAuthResult answers
                        // it once a ticket arrives.
                        MainActivity.this.setPendingResult(result);
                        MainActivity.this.startLogin(call.argument("service"));
                        return;
                    }
                    if (method.equals("formatDate")) {
                        result.success(MainActivity.this.getBestDatePattern(call.argument("pattern")));
                        return;
                    }
                }
                result.notImplemented();
            }
        });

        EULoginActivity.ExtrasAccessor extras = EULoginActivity.extras;
        // A ticket found on the launch intent is only stored here and is delivered on the next
        // "ecas" call.
        Intent intent = this.getIntent();

        if (intent != null) {
            extras.handleTicketIntent(intent, new Function2<String, String, Unit>() {
                @Override
                public Unit invoke(String ticket, String service) {
                    onResult(ticket, service);
                    return Unit.INSTANCE;
                }

                public final void onResult(String ticket, String service) {
                    AuthResult result = new AuthResult(ticket, service);
                    MainActivity.this.setAuthResult(result);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked, so a login closed without data still answers the call, with a
        // null ticket and service.
        if (this.requestCode == requestCode && this.pendingResult != null) {
            // EULoginActivity writes the ticket under the service key and the service under the
            // token key, so reading them in this order puts each value into the matching
            // AuthResult field.
            AuthResult result = new AuthResult(data != null ? data.getStringExtra(EULoginActivity.extras.getServiceKey()) : null, data != null ? data.getStringExtra(EULoginActivity.extras.getTokenKey()) : null);

            this.authResult = result;
            this.deliverAuthResult();
        }
    }


    @Override
    protected void onNewIntent(Intent inIntent) {
        // Unlike the launch path, a ticket on a new intent is delivered at once if a Flutter call
        // is waiting.
        super.onNewIntent(inIntent);

        final EULoginActivity.ExtrasAccessor extras = EULoginActivity.extras;
        extras.handleTicketIntent(inIntent, new Function2<String, String, Unit>() {
            @Override
            public Unit invoke(String ticket, String service) {
                onResult(ticket, service);
                return Unit.INSTANCE;
            }

            public final void onResult(String ticket, String service) {
                AuthResult result = new AuthResult(ticket, service);
                MainActivity.this.setAuthResult(result);
                MainActivity.this.deliverAuthResult();
            }
        });
    }

    // Answers the waiting Flutter call with the stored sign-in result, when both are present.
    public final boolean deliverAuthResult() {
        // Both fields are cleared after replying because a MethodChannel.Result accepts only one
        // reply. The map has the keys "ticket" and "service", and either value may be null.
        if (this.authResult != null && this.pendingResult != null) {
            MethodChannel.Result result = this.pendingResult;

            result.success(
                    MapsKt.mapOf(
                        new Pair[]{TuplesKt.to("ticket", this.authResult.getTicket()),
                            TuplesKt.to("service", this.authResult.getService())}
                    ));

            this.authResult = null;
            this.pendingResult = null;
            return true;
        } else {
            return false;
        }
    }


}
