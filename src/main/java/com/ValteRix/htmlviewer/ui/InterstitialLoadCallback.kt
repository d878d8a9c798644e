/*
 * Keeps main.mInterstitialAd matching the latest interstitial load, and stores a loaded ad there.
 */
package com.ValteRix.htmlviewer.ui

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class InterstitialLoadCallback(private val main: HMain) : InterstitialAdLoadCallback() {
    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        main.mInterstitialAd = interstitialAd
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        // A failed load also clears any earlier ad, so main holds null rather than an old one.
        main.mInterstitialAd = null
    }

}
