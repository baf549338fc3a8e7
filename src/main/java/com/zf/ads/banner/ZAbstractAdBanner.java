/*
 * No-op ad banner that only forwards load notifications to native code.
 */
package com.zf.ads.banner;

public class ZAbstractAdBanner implements ZAdBanner {

    @Override
    public void setup() {

    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void bannerLoaded(){
        // Signals the native side that loading finished.
        nativeBannerLoaded();
    }

    protected native void nativeBannerLoaded();
}
