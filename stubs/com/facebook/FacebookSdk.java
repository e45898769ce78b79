// Stand-in for the Facebook SDK's FacebookSdk: Facebook can't be reached here, so initialising
// only notes the application context; only the members this app calls are present.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
