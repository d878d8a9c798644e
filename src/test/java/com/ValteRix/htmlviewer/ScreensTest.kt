/*
 * Robolectric tests of the permission, settings and how-to-use screens. Access is set through the
 * all-files app-op in Device.storageAccess before each screen is built. The permission screen
 * opens HMain once access or the runtime permissions are granted and shows a toast otherwise.
 * Settings store the language and theme, and HMain, built after them, reads them back.
 */
package com.ValteRix.htmlviewer

import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ValteRix.htmlviewer.ui.HMain
import com.ValteRix.htmlviewer.ui.HPermission
import com.ValteRix.htmlviewer.ui.HSetting
import com.ValteRix.htmlviewer.ui.HUse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private fun permission(granted: Boolean): HPermission {
        // The app-op mode must be set before the activity is built, so that the screen sees the
        // intended access.
        Device.storageAccess(granted)
        return Robolectric.buildActivity(HPermission::class.java).setup().get()
    }

    @Test
    fun permissionButtonOpensTheFileListWhenAccessIsGranted() {
        val screen = permission(true)
        screen.permission.performClick()
        assertEquals(HMain::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        // With access granted the button opens HMain and finishes the permission screen.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun permissionButtonAsksForAccessAndARefusalShowsAToast() {
        val screen = permission(false)
        screen.permission.performClick()
        // Without access the button asks Settings for all-files access for this package and waits
        // for a result.
        val ask = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, ask.intent.action)
        assertEquals("package:com.ValteRix.htmlviewer", ask.intent.dataString)
        // A result while access is still refused shows a toast and keeps the screen; once access
        // is granted, the same result opens HMain.
        shadowOf(screen).receiveResult(ask.intent, 0, null)
        assertEquals("Allow permission for storage access!", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        Device.storageAccess(true)
        shadowOf(screen).receiveResult(ask.intent, 0, null)
        assertEquals(HMain::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun runtimePermissionResultsOpenTheListOrToast() {
        val screen = permission(false)
        val both = arrayOf("w", "r")
        val g = PackageManager.PERMISSION_GRANTED
        // With request code 100, one denied result shows "Permission Denied"; both granted shows
        // the success toast and opens HMain.
        screen.onRequestPermissionsResult(100, both, intArrayOf(g, PackageManager.PERMISSION_DENIED))
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast())
        screen.onRequestPermissionsResult(100, both, intArrayOf(g, g))
        assertEquals("All Permissions Granted Successfully", ShadowToast.getTextOfLatestToast())
        assertEquals(HMain::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun settingsStoreTheLanguageAndTheThemeThatTheListOpensIn() {
        Device.storageAccess(true)
        var settings = Robolectric.buildActivity(HSetting::class.java).setup().get()
        assertTrue(settings.english.isChecked)
        settings.german.performClick()
        // A fresh activity shows German checked, so the choice was stored rather than kept in the
        // old instance.
        settings = Robolectric.buildActivity(HSetting::class.java).setup().get()
        assertTrue(settings.findViewById<RadioButton>(R.id.german).isChecked)
        assertFalse(settings.english.isChecked)

        // Picking a theme finishes settings and opens HMain, whose status bar takes that theme's
        // colour.
        settings.theme3.performClick()
        assertTrue(settings.isFinishing)
        val intent = shadowOf(settings).nextStartedActivity
        assertEquals(HMain::class.java.name, intent.component!!.className)
        val main = Robolectric.buildActivity(HMain::class.java, intent).setup().get()
        assertEquals(ContextCompat.getColor(main, R.color.theme3), main.window.statusBarColor)

        settings = Robolectric.buildActivity(HSetting::class.java).setup().get()
        settings.onBackPressed()
        assertEquals(HMain::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        // HMain built with no intent still uses theme3, so the theme comes from storage and not
        // from the intent.
        val again = Robolectric.buildActivity(HMain::class.java).setup().get()
        assertEquals(ContextCompat.getColor(again, R.color.theme3), again.window.statusBarColor)
    }

    /**
     * Collects the text of every TextView in a view tree, depth first.
     */
    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text?.toString())

    @Test
    fun howToUseShowsItsTextAndBackClosesIt() {
        Device.storageAccess(true)
        val use = Robolectric.buildActivity(HUse::class.java).setup().get()
        // Passes if any TextView on the screen begins with the usage text.
        assertTrue(texts(use.window.decorView).any { it.startsWith("Tap a file to open it") })
        use.back.performClick()
        assertTrue(use.isFinishing)
    }
}
