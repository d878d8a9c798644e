/*
 * Relays lifecycle events to AppAdsOpenManager: callMethods runs once per event, and only a
 * non-any ON_START calls onMoveToForeground, subject to the logger.
 */
package com.ValteRix.htmlviewer.utils;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/**
 * Forwards {@link Lifecycle.Event#ON_START} to {@link AppAdsOpenManager#onMoveToForeground()}.
 */
public class AppAdsOpenManager_LifecycleAdapter implements GeneratedAdapter {
    final AppAdsOpenManager mReceiver;

    AppAdsOpenManager_LifecycleAdapter(AppAdsOpenManager receiver) {
        mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
            MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The any-event pass is skipped, so ON_START triggers only one call rather than one per
        // pass.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // With no logger the call always runs; otherwise the logger must approve it.
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                mReceiver.onMoveToForeground();
            }
        }
    }
}
