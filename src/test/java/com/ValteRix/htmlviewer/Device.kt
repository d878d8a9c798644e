package com.ValteRix.htmlviewer

import android.app.Activity
import android.app.AppOpsManager
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.view.View
import com.ValteRix.htmlviewer.pref.SubscribePerf
import com.ValteRix.htmlviewer.ui.HMain
import com.ValteRix.htmlviewer.ui.HViewer
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.ralroren.disableheadphoneenablemic.pref.LanguagePref
import com.ralroren.disableheadphoneenablemic.pref.ThemePref
import com.ralroren.disableheadphoneenablemic.pref.ViewerPref
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File

/** What the device decides in the tests: storage, its access, MediaStore's rows and the subscription. */
object Device {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * Sets up the device's external storage, a new empty folder, with or without access to it, and
     * forgets what the app stored in an earlier test.
     */
    fun storageAccess(granted: Boolean): File {
        SubscribePerf::class.java.getDeclaredField("PAYEDPAEREF").apply { isAccessible = true }.set(null, null)
        ThemePref.themePref = null
        ViewerPref.viewerPref = null
        LanguagePref.languagePref = null
        HMain.txt = null
        val storage = ShadowEnvironment.addExternalDir("storage")
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath())
        val appOps = app.getSystemService(AppOpsManager::class.java)
        val mode = if (granted) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName, mode)
        return storage
    }

    /** Only a test makes a subscriber. */
    fun subscribed() {
        SubscribePerf.init(app)
        SubscribePerf.writebool("status", true)
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    fun until(condition: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("condition not met")
    }

    /**
     * MediaStore as the device has it: a files table that answers the app's query with its own
     * selection and order. Each row is a file and its modification time in seconds.
     */
    fun mediaStore(vararg rows: Pair<File, Long>) {
        val db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE files (_data TEXT, _size INTEGER, _display_name TEXT, date_modified INTEGER)")
        for ((file, modified) in rows) {
            val values = ContentValues()
            values.put("_data", file.path)
            values.put("_size", file.length())
            values.put("_display_name", file.name)
            values.put("date_modified", modified)
            db.insert("files", null, values)
        }
        ShadowContentResolver.registerProviderInternal("media", object : ContentProvider() {
            override fun onCreate() = true
            override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor =
                db.query("files", projection, selection, args, null, null, order)
            override fun getType(uri: Uri): String? = null
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
            override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        })
    }

    /** The page that the viewer's code view shows. */
    fun page(viewer: HViewer): String = shadowOf(viewer.mHCodeView).lastLoadDataWithBaseURL.data

    /** Picks an item of the popup menu shown last. */
    fun pick(item: Int) {
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
    }

    fun <T : View> dialogView(id: Int): T = ShadowDialog.getLatestDialog().findViewById(id)

    /** A loaded interstitial that fails to show, as a real one can. */
    fun adFailingToShow() = object : InterstitialAd() {
        var callback: FullScreenContentCallback? = null
        override fun setFullScreenContentCallback(callback: FullScreenContentCallback?) { this.callback = callback }
        override fun show(activity: Activity?) { Handler(Looper.getMainLooper()).post { callback!!.onAdFailedToShowFullScreenContent(AdError()) } }
    }
}
