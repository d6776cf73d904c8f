/*
 * Reads a context's current locale, using the locale list from Android N on and the single locale
 * field before it.
 */
package com.brirovel.events.ewtogo;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

public final class LocaleUtils {

    private LocaleUtils() {
    }

    // The locale of the context's current configuration.
    public static Locale getCurrentLocale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Index 0 is the user's top language preference.
            return configuration.getLocales().get(0);
        }

        return configuration.locale;
    }
}
