// Stand-in for com.google.firebase.messaging.RemoteMessage; the served Firebase needs Google's servers.
package com.google.firebase.messaging;

import android.os.Bundle;

/**
 * One push message, read from the extras of the intent that delivered it.
 */
public class RemoteMessage {

    final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle != null ? bundle : new Bundle();
    }
}
