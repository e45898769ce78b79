// Stand-in for the Facebook SDK's FacebookSdk: Facebook can't be reached here, so initialising
// does nothing; only the members this app calls are present.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
    }
}
