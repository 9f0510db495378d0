/*
 * Stand-in for the ads SDK's ad request, which no registry here serves: it carries nothing, and
 * the stand-in AdView loads no ad with it.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    /**
     * Only build exists here; the real builder also takes targeting options such as keywords
     * before building.
     */
    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
