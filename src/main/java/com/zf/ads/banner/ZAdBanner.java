/*
 * Operations an ad banner exposes, including a callback once it has loaded.
 */
package com.zf.ads.banner;

public interface ZAdBanner {
    public void setup();
    public void show();
    public void hide();
    public void bannerLoaded();
}
