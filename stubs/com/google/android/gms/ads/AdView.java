// Stand-in for Google Mobile Ads' AdView: no ad network can be reached here, so the banner
// stays an empty view; only the members this app calls are present.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
