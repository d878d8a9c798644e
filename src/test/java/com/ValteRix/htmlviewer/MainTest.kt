/*
 * Robolectric tests of the file list, HMain. Each test gets fresh storage with access granted,
 * builds the activity and waits for its background load to end. It then drives rows, row menus,
 * dialogs, the main menu and ads, and checks the intents started, files on disk, toasts and view
 * states. MediaStore rows come from Device.mediaStore, and the URL test fetches from a local
 * HttpServer.
 */
package com.ValteRix.htmlviewer

import android.app.AlertDialog
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.ValteRix.htmlviewer.ui.HMain
import com.ValteRix.htmlviewer.ui.HSetting
import com.ValteRix.htmlviewer.ui.HUse
import com.ValteRix.htmlviewer.ui.HViewer
import com.ValteRix.htmlviewer.ui.Subscribe
import com.ralroren.wirelessmicvideoaudiorecorder.databind.HFileAdapter
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class MainTest {
    private lateinit var storage: File

    @Before
    fun setUp() {
        // Gives each test a new empty folder with all-files access, and clears state kept by
        // earlier tests.
        storage = Device.storageAccess(true)
    }

    private fun file(name: String, text: String) = File(storage, name).apply { writeText(text) }

    private fun main(): HMain {
        val main = Robolectric.buildActivity(HMain::class.java).setup().get()
        // Loading runs off the main thread, so this polls until either the list has an adapter or
        // the empty-state text is shown.
        Device.until { main.filerecycler.adapter != null || main.loadingtxt.visibility == View.VISIBLE }
        return main
    }

    /** A row as the window laid it out. */
    private fun row(main: HMain, position: Int): View {
        // Idling first lets pending layout run, so a holder exists for the position.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return main.filerecycler.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * True only when the view's whole width and height are visible, not clipped by the window.
     */
    private fun inWindow(view: View) = Rect().let { view.getGlobalVisibleRect(it) && it.width() == view.width && it.height() == view.height }

    private fun rowMenu(main: HMain, position: Int, item: Int) {
        row(main, position).findViewById<View>(R.id.more).performClick()
        Device.pick(item)
    }

    /**
     * Clicks the positive button and requires the dialog to have closed.
     */
    private fun confirm() {
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(ask.isShowing)
    }

    private fun opened(main: HMain): Intent {
        // The viewer starts after asynchronous work, so this polls until a start is queued and
        // then takes it.
        Device.until { shadowOf(main).peekNextStartedActivity() != null }
        return shadowOf(main).nextStartedActivity
    }

    @Test
    fun listShowsHtmlFilesNewestFirstWithNameDateAndSize() {
        val newer = file("newer.html", "<p>newer page</p>")
        val older = file("older.html", "x".repeat(1536))
        // The row's date comes from this file time, not from the MediaStore value used for
        // ordering; the last test formats the same millisecond value the same way.
        older.setLastModified(1709640000000)
        File(storage, "folder.html").mkdir()
        // Of six rows only the two existing .html files remain: the tiny file, the folder, the
        // missing file and the .txt file are left out, and date_modified 200 sorts above 100.
        Device.mediaStore(
            older to 100, newer to 200, file("tiny.html", "<p/>") to 300, File(storage, "folder.html") to 400,
            File(storage, "gone.html") to 500, file("notes.txt", "plain text, not html") to 600
        )
        val main = main()
        assertEquals(listOf(newer.path, older.path), main.filelistArrayList)
        val second = row(main, 1)
        assertEquals("older.html", second.findViewById<TextView>(R.id.title).text)
        assertEquals("05/03/2024", second.findViewById<TextView>(R.id.date).text)
        // 1536 bytes is 1536 / 1024 = 1.5 KB in binary units.
        assertEquals("1.5 KB", second.findViewById<TextView>(R.id.size).text)
        assertEquals(View.GONE, main.loadingtxt.visibility)
        assertTrue(listOf(main.filerecycler, second, main.fabMain).all { inWindow(it) })
    }

    @Test
    fun emptyListShowsTheLoadingTextAndAnimation() {
        // The only row is the tiny file, which the list leaves out, so the empty state shows.
        Device.mediaStore(file("tiny.html", "<p/>") to 1)
        val main = main()
        assertEquals(View.VISIBLE, main.loadingtxt.visibility)
        assertEquals(View.VISIBLE, main.loading.visibility)
        assertEquals(View.GONE, main.filerecycler.visibility)
    }

    @Test
    fun rowTapAndMenuViewOpenTheFileInTheViewer() {
        val page = file("page.html", "<h1>Hello page</h1>")
        Device.mediaStore(page to 1)
        val main = main()
        row(main, 0).performClick()
        var intent = opened(main)
        assertEquals(HViewer::class.java.name, intent.component!!.className)
        assertEquals(page.path, intent.getStringExtra("path"))
        assertEquals("<h1>Hello page</h1>", HMain.txt)
        // Cleared so that the menu path is shown to set the text again by itself.
        HMain.txt = null
        rowMenu(main, 0, R.id.view)
        intent = opened(main)
        assertEquals(page.path, intent.getStringExtra("path"))
        assertEquals("<h1>Hello page</h1>", HMain.txt)
    }

    @Test
    fun menuDeleteAsksDeletesToastsAndReloads() {
        val keep = file("keep.html", "<p>keep this one</p>")
        val drop = file("drop.html", "<p>delete this one</p>")
        Device.mediaStore(drop to 2, keep to 1)
        val main = main()
        rowMenu(main, 0, R.id.delete)
        // Nothing is removed until the dialog is confirmed.
        assertTrue(drop.exists())
        confirm()
        assertFalse(drop.exists())
        assertEquals("File deleted Successfully", ShadowToast.getTextOfLatestToast())
        // The reload runs in the background, so this polls until only the kept file is listed.
        Device.until { main.filelistArrayList == arrayListOf(keep.path) }
    }

    @Test
    fun deletingAFileThatIsGoneShowsNoToast() {
        val page = file("page.html", "<p>soon gone</p>")
        Device.mediaStore(page to 1)
        val main = main()
        // Removed after the list loaded, so the row still exists but delete finds no file, and no
        // toast may show.
        page.delete()
        rowMenu(main, 0, R.id.delete)
        confirm()
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun menuShareSendsTheFileThroughTheChooser() {
        val page = file("page.html", "<p>to share</p>")
        Device.mediaStore(page to 1)
        val main = main()
        rowMenu(main, 0, R.id.share)
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/html", send.type)
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The stream is a content URI with read permission granted; querying it returns the
        // display name and then the size.
        val uri = send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", uri.scheme)
        main.contentResolver.query(uri, null, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals(listOf("page.html", page.length().toString()), listOf(it.getString(0), it.getString(1)))
        }
    }

    @Test
    fun chooserOpensTheChosenFileAfterTheInterstitial() {
        val page = file("chosen.html", "<p>chosen file</p>")
        val main = main()
        main.fabOne.performClick()
        Device.until { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val list = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).view as ListView
        // Picks the entry by its name, because the dialog can list other files at other positions.
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it) == "chosen.html" }
        list.performItemClick(null, position, 0)
        val intent = opened(main)
        assertEquals(HViewer::class.java.name, intent.component!!.className)
        assertEquals(page.path, intent.getStringExtra("path"))
        assertEquals("<p>chosen file</p>", HMain.txt)
    }

    @Test
    fun urlDialogPastesClosesIgnoresAnEmptyFieldAndShowsTheFetchedPage() {
        // Port 0 lets the system choose a free port.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val body = "<html><body>Fetched & served</body></html>".toByteArray()
        server.createContext("/page.html") { it.sendResponseHeaders(200, body.size.toLong()); it.responseBody.use { out -> out.write(body) } }
        server.start()
        try {
            val url = "http://127.0.0.1:${server.address.port}/page.html"
            val main = main()
            main.fabTwo.performClick()
            Device.until { ShadowDialog.getLatestDialog()?.isShowing == true }
            val dialog: Dialog = ShadowDialog.getLatestDialog()
            // With the field still empty, View does nothing and the dialog stays open.
            Device.dialogView<View>(R.id.view).performClick()
            assertTrue(dialog.isShowing)
            // Binding and then closing a socket yields a port with no listener, so the fetch is
            // refused: a "Page not loaded" toast shows, the dialog stays and nothing starts.
            val refused = java.net.ServerSocket(0, 1, server.address.address).use { it.localPort }
            Device.dialogView<EditText>(R.id.edit).setText("http://127.0.0.1:$refused/page.html")
            Device.dialogView<View>(R.id.view).performClick()
            Device.until { ShadowToast.getTextOfLatestToast()?.startsWith("Page not loaded") == true }
            assertTrue(dialog.isShowing)
            assertNull(shadowOf(main).peekNextStartedActivity())
            Device.dialogView<View>(R.id.close).performClick()
            assertFalse(dialog.isShowing)

            main.fabTwo.performClick()
            // Each open creates a new dialog object, so this waits for one other than the closed
            // dialog.
            Device.until { ShadowDialog.getLatestDialog() != dialog }
            val clipboard = main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText("url", url))
            Device.dialogView<View>(R.id.paste).performClick()
            assertEquals(url, Device.dialogView<EditText>(R.id.edit).text.toString())
            Device.dialogView<View>(R.id.view).performClick()
            val intent = opened(main)
            // The URL itself travels as the path; the viewer fetches it and shows the body
            // escaped, so & appears as &amp;.
            assertEquals(url, intent.getStringExtra("path"))
            val viewer = Robolectric.buildActivity(HViewer::class.java, intent).setup().get()
            assertTrue(Device.page(viewer).contains("Fetched &amp; served"))
        } finally {
            // Stopped in finally so a failed assertion does not leave the port bound.
            server.stop(0)
        }
    }

    @Test
    fun mainMenuOpensEachEntry() {
        val main = main()
        val expected = mapOf(
            R.id.contact to Intent.ACTION_CHOOSER, R.id.more to "market://search?q=pub:ExampleStudio",
            R.id.rate to "market://details?id=com.ValteRix.htmlviewer", R.id.share to Intent.ACTION_CHOOSER,
            R.id.use to HUse::class.java.name, R.id.policy to "https://www.privacy-policy.example/htmlviewer",
            R.id.setting to HSetting::class.java.name
        )
        // The check reads the component class, else the data URI, else the action, so one map
        // covers activities, store links and choosers.
        for ((item, target) in expected) {
            main.more.performClick()
            Device.pick(item)
            val intent = shadowOf(main).nextStartedActivity
            assertEquals(target, intent.component?.className ?: intent.dataString ?: intent.action)
        }
        // At least one of the items finishes HMain.
        assertTrue(main.isFinishing)
    }

    @Test
    fun backOpensTheExitDialogWhoseNoThanksClosesTheApp() {
        val main = main()
        // Back shows the exit dialog without finishing; its two store buttons open market links,
        // and No thanks closes the dialog and finishes.
        main.onBackPressed()
        assertTrue(main.share_dialog.isShowing)
        assertFalse(main.isFinishing)
        main.share_dialog.findViewById<View>(R.id.app1).performClick()
        assertEquals("market://details?id=com.examplestudio.bluetoothmicvoicerecorder", shadowOf(main).nextStartedActivity.dataString)
        main.share_dialog.findViewById<View>(R.id.rateus).performClick()
        assertEquals("market://details?id=com.ValteRix.htmlviewer", shadowOf(main).nextStartedActivity.dataString)
        main.share_dialog.findViewById<View>(R.id.nothnks).performClick()
        assertFalse(main.share_dialog.isShowing)
        assertTrue(main.isFinishing)
    }

    @Test
    fun adsFreeOpensSubscribe() {
        val main = main()
        main.adsfree.performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(Subscribe::class.java.name, intent.component!!.className)
        val subscribe = Robolectric.buildActivity(Subscribe::class.java, intent).setup().get()
        // A freshly built Subscribe shows an ellipsis in the first price field.
        assertEquals("…", subscribe.amount1!!.text)
        subscribe.close!!.performClick()
        assertTrue(subscribe.isFinishing)
    }

    @Test
    fun unsubscribedSeeABannerAndTheInterstitialBeforeTheAction() {
        val main = main()
        // Without a subscription a banner AdView is the first child of the ad container.
        assertTrue(main.adContainerView.getChildAt(0) is com.google.android.gms.ads.AdView)
        assertEquals(View.GONE, main.adstxt!!.visibility)
        val before = ShadowDialog.getLatestDialog()
        main.fabTwo.performClick()
        // The first tap shows no dialog at once; the URL dialog appears only after the
        // interstitial step has run on the looper.
        assertTrue(ShadowDialog.getLatestDialog() === before)
        Device.until { ShadowDialog.getLatestDialog() !== before && ShadowDialog.getLatestDialog().isShowing }
        val urlDialog = ShadowDialog.getLatestDialog()
        // An ad that fails to show must still let the action go on, so a new dialog has to appear.
        main.mInterstitialAd = Device.adFailingToShow()
        main.fabTwo.performClick()
        Device.until { ShadowDialog.getLatestDialog() !== urlDialog && ShadowDialog.getLatestDialog().isShowing }
    }

    @Test
    fun subscribersSeeNoAdsAndTheActionAtOnce() {
        // The status is written before HMain is built, so no banner is added and the tap opens the
        // dialog at once.
        Device.subscribed()
        val main = main()
        assertEquals(0, main.findViewById<android.view.ViewGroup>(R.id.ad_view_container).childCount)
        assertEquals(View.GONE, main.adstxt!!.visibility)
        main.fabTwo.performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun fileSizesAreInBinaryUnitsAndDatesDayFirst() {
        val adapter = HFileAdapter(Device.app, arrayListOf())
        // 1023 stays in bytes, 1024 becomes 1.0 KB and 5 × 1024 × 1024 becomes 5.0 MB; dates are
        // written day first.
        assertEquals("1023 B", adapter.humanReadableByteCountBin(1023))
        assertEquals("1.0 KB", adapter.humanReadableByteCountBin(1024))
        assertEquals("5.0 MB", adapter.humanReadableByteCountBin(5L * 1024 * 1024))
        assertEquals("05/03/2024", adapter.createdDate(1709640000000))
    }
}
