/* Stand-in for Google Mobile Ads (not served here): a plain replacement that serves an empty ad. */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
