// Stand-in for the AdMob SDK's banner view: no ad service here, so it stays an empty view and
// serves no ads.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
    private AdListener mListener;

    public AdView(Activity activity, AdSize size, String publisherId) {
        super(activity);
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void destroy() {
        mListener = null;
    }
}
