package com.ValteRix.htmlviewer

import android.content.Intent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The README's start command: launches the app as the launcher does, runs it past the splash's
 * 4 s and prints the screen that it opened. -Dstorage=granted gives it storage access.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        Device.storageAccess(System.getProperty("storage") == "granted")
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(Device.app.packageName)
        val info = Device.app.packageManager.resolveActivity(launch, 0)!!.activityInfo
        launch.setClassName(info.packageName, info.name)
        @Suppress("UNCHECKED_CAST")
        val splash = Robolectric.buildActivity(Class.forName(info.name) as Class<android.app.Activity>, launch).setup().get()
        println("Started ${info.name}")
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        println("Opened ${shadowOf(splash).nextStartedActivity?.component?.className}")
    }
}
