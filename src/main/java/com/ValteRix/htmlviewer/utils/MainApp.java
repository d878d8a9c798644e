/*
 * Application start creates the ad manager, which registers its own callbacks, then initializes
 * Audience Network.
 */
package com.ValteRix.htmlviewer.utils;

import android.app.Application;

import com.facebook.ads.AudienceNetworkAds;

public final class MainApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        new AppOpenManager(this);
        AudienceNetworkAds.initialize(this);
    }
}
