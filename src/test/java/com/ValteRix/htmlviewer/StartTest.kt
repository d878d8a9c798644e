/*
 * Runs the splash screen in Robolectric with storage access on or off and checks which screen it
 * opens. start() sets the storage state before the activity is built. It then advances the main
 * looper to just before and just after four seconds and returns the class of the activity the
 * splash started.
 */
package com.ValteRix.htmlviewer

import com.ValteRix.htmlviewer.ui.HMain
import com.ValteRix.htmlviewer.ui.HPermission
import com.ValteRix.htmlviewer.ui.HSplash
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private fun start(granted: Boolean): String {
        Device.storageAccess(granted)
        val splash = Robolectric.buildActivity(HSplash::class.java).setup().get()
        // Advancing 3900 ms, then 100 ms more, brackets the delay. Nothing may start at 3.9 s, and
        // by 4.0 s the splash is finishing and has started its next screen.
        ShadowLooper.idleMainLooper(3900, TimeUnit.MILLISECONDS)
        assertNull(shadowOf(splash).nextStartedActivity)
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity.component!!.className
    }

    @Test
    fun splashOpensPermissionScreenWithoutStorageAccess() {
        assertEquals(HPermission::class.java.name, start(false))
    }

    @Test
    fun splashOpensFileListWithStorageAccess() {
        assertEquals(HMain::class.java.name, start(true))
    }
}
