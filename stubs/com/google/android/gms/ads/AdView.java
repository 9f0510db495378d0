/*
 * Stand-in for the ads SDK's banner view, which no registry here serves; an ad service is not
 * rebuilt. It is a plain empty View that the layouts inflate by this class name, and loadAd
 * shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    /**
     * The real AdView also has a Context-only constructor and reads its ad size and unit id from
     * these attributes; here the attributes are only passed on to View.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows no ad: the banner stays empty. */
    public void loadAd(AdRequest request) {
    }
}
