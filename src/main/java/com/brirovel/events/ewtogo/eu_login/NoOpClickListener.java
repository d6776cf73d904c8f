/*
 * Shared dialog button listener that does nothing; the dialog still dismisses itself after the
 * click.
 */
package com.brirovel.events.ewtogo.eu_login;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {

    public static final NoOpClickListener INSTANCE;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }

    static {
        INSTANCE = new NoOpClickListener();
    }
}
