/*
 * Loads and shows an app-open ad for the application. The constructor registers the manager for
 * activity lifecycle callbacks, which keep currentActivity pointing at the latest started or
 * resumed activity. On start it shows the cached ad if one loaded under four hours ago and none is
 * showing, otherwise it starts a new load whose callback stores the ad and its load time.
 */
package com.ValteRix.htmlviewer.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import app.ads.open.callback.ShowAdCallback;

import b.m.e_2;
import b.m.h;
import b.m.q;
import b.m.r;

import c.d.b.a.a.m;
import c.d.b.a.a.u.a_2;
import c.d.b.a.b.k.l;
import c.d.b.a.e.a.bq;
import c.d.b.a.e.a.br;
import c.d.b.a.e.a.cq;
import c.d.b.a.e.a.iq;
import c.d.b.a.e.a.lk;
import c.d.b.a.e.a.mk;
import c.d.b.a.e.a.pt;
import c.d.b.a.e.a.qt;
import c.d.b.a.e.a.rq;
import c.d.b.a.e.a.wr;
import c.d.b.a.e.a.y50;
import c.d.b.a.e.a.zq;

import com.ValteRix.htmlviewer.R;

import java.util.Date;

public final class AppOpenManager implements h, Application.ActivityLifecycleCallbacks {

    /**
     * Read in onStart so a second ad is not shown while one is up; this class never sets it.
     */
    public static boolean isShowingAd = false;
    public a_2 appOpenAd;
    public MainApp app;
    public a_2.a_3 loadCallback;
    public Activity currentActivity;
    /**
     * Epoch milliseconds when appOpenAd was stored; meaningful only while appOpenAd is non-null.
     */
    public long loadTime;

    /** Constructor. */
    public AppOpenManager(MainApp myApplication) {
        this.app = myApplication;
        this.app.registerActivityLifecycleCallbacks(this);
        r.k.h.a(this);
    }

    /**
     * Load an ad.
     */
    public final void loadAd() {

        // Skips the request while a cached ad is still fresh, so repeated starts do not stack up
        // loads.
        if (isAdAvailable())
            return;

        loadCallback = new a_2.a_3() {
            // The ad and the current time are saved together so isAdAvailable can judge its age.
            @Override
            public void b(Object loadedAd) {
                AppOpenManager.this.appOpenAd = (a_2) loadedAd;
                AppOpenManager.this.loadTime = new Date().getTime();
            }

            @Override
            public void a(m loadAdError) {

            }
        };

        pt requestBuilder = new pt();
        requestBuilder.d.add("B3EEABB8EE11C2BE770B684D95219ECB");
        qt request = new qt(requestBuilder);

        MainApp context = app;
        // Requires currentActivity to be non-null, meaning an activity has started and not been
        // destroyed; otherwise getResources throws.
        String adUnitId = currentActivity.getResources().getString(R.string.adopen);
        a_2.a_3 callback = loadCallback;
        l.f(context, "Context cannot be null.");
        l.f(adUnitId, "adUnitId cannot be null.");
        y50 adapterCreator = new y50();
        bq requestConverter = bq.a;
        try {
            cq adSize = cq.b();
            zq clientFactory = br.f.b;
            wr adManager = (wr) new rq(clientFactory, context, adSize, adUnitId, adapterCreator).d(context, false);
            iq adOrientation = new iq(1);
            if (adManager != null) {
                adManager.H1(adOrientation);
                adManager.m2(new lk(callback, adUnitId));
                adManager.f0(requestConverter.a(context, request));
            }
        } catch (RemoteException e) {
            // Remote failures are logged, not rethrown, so a failed load leaves appOpenAd
            // unchanged.
            l.F4("#007 Could not call remote method.", e);
        }
    }



    /**
     * Check if ad exists and can be shown.
     */
    public final boolean isAdAvailable() {

        boolean isValid = false;
        if (appOpenAd != null) {
            Log.e("adlog","adlog");
            // Example: an ad loaded five hours ago gives 18,000,000 ms, not below the 14,400,000
            // ms limit, so it is stale.
            long dateDifference = (new Date()).getTime() - this.loadTime;
            long numMilliSecondsPerHour = 3600000;
            isValid = (dateDifference < (numMilliSecondsPerHour * 4));
        }
        return isValid;
    }

    /** LifecycleObserver methods */
    @q(e_2.a_2.ON_START)
    public final void onStart() {
        Log.e("adlog","adlog");
        if (!isShowingAd && isAdAvailable()) {
            ShowAdCallback callback = new ShowAdCallback(this);
            mk ad = (mk) this.appOpenAd;
            // The callback is attached before the show call so it is in place when the ad appears.
            ad.b.c = callback;
            Activity activity = this.currentActivity;

            try {
                ad.a.e1(new c.d.b.a.c.b_2<>(activity), ad.b);
            } catch (RemoteException e) {
                l.F4("#007 Could not call remote method.", e);
            }
        } else {
            // A missing or stale ad is replaced, not shown; the new one can only show on a later
            // start.
            loadAd();

        }
    }

    /** ActivityLifecycleCallback methods */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Started and resumed both update the reference, so loading and showing use the front
        // activity.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Until another activity starts, loadAd cannot read resources.
        currentActivity = null;
    }
}
