/*
 * Robolectric tests drive HViewer through opening a page, switching between code view and web
 * view, editing and saving, searching, changing view settings and being opened by another app for
 * an HTML file, with two checks of helper methods at the end. setUp writes a three-line page into
 * the folder Device.storageAccess(true) gives. viewer() opens it as HMain does and waits for the
 * interstitial to load, because saves run through that ad. FindingWebView replaces WebView's
 * search so the query can be read back.
 */
package com.ValteRix.htmlviewer

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import com.ValteRix.htmlviewer.async.LoadHtmlEditTask
import com.ValteRix.htmlviewer.async.LoadHtmlFile
import com.ValteRix.htmlviewer.ui.HMain
import com.ValteRix.htmlviewer.ui.HViewer
import com.ralroren.disableheadphoneenablemic.pref.Constant
import com.ralroren.disableheadphoneenablemic.pref.ViewerPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import java.io.File

/** Remembers what a WebView was asked to find. */
@Implements(WebView::class)
class FindingWebView : ShadowWebView() {
    /**
     * The query is stored in the shared companion field instead of being searched, so the test can
     * see exactly what the viewer passed.
     */
    @Implementation
    fun findAllAsync(find: String) {
        found = find
    }

    companion object {
        /**
         * This field is static and outlives a single test, so the search test resets it first.
         */
        var found: String? = null
    }
}

@RunWith(RobolectricTestRunner::class)
class ViewerTest {
    private lateinit var file: File

    @Before
    fun setUp() {
        file = File(Device.storageAccess(true), "page.html")
        // The two newlines make three lines, which the editor numbers 0 to 2 and the code view
        // numbers from 1.
        file.writeText("<html>\n<p class=\"x\">Hi</p>\n</html>")
    }

    /** Opens the file in the viewer as HMain does, to be saved at the path given. */
    private fun viewer(path: String = file.path): HViewer {
        // HMain.txt carries the page text next to the path extra, the same way HMain hands it
        // over.
        HMain.txt = file.readText()
        val intent = Intent(Device.app, HViewer::class.java).putExtra("path", path)
        val viewer = Robolectric.buildActivity(HViewer::class.java, intent).setup().get()
        // The ad stub posts its load to the main looper, so the ad is not there yet when setup()
        // returns.
        Device.until { viewer.mInterstitialAd != null }
        return viewer
    }

    private fun edit(viewer: HViewer) {
        // The first click on fabTwo opens the editor in scroll2. A second click saves the edit,
        // which the tests below use.
        viewer.fabTwo.performClick()
        Device.until { viewer.scroll2.visibility == View.VISIBLE }
    }

    private fun menu(viewer: HViewer, item: Int) {
        viewer.more.performClick()
        // This picks the item from the menu that the click on more opened.
        Device.pick(item)
    }

    @Test
    fun codeViewSwitchesToTheWebViewAndBackAndItsMenuChangesIt() {
        val viewer = viewer()
        assertEquals(file.path, viewer.titleView.text)
        var page = Device.page(viewer)
        // The code view numbers lines from 1 and escapes the markup, so the first row is the
        // number cell 1 followed by the escaped html tag.
        assertTrue(page.contains("<td class=\"line\">1</td><td><span class=\"tag\">&lt;html</span>"))
        assertTrue(page.contains("<span class=\"value\">&quot;x&quot;</span>"))
        viewer.fabOne.performClick()
        assertEquals(View.VISIBLE, viewer.webview.visibility)
        assertEquals(View.GONE, viewer.mHCodeView.visibility)
        assertEquals("file:///" + file.path, shadowOf(viewer.webview).lastLoadedUrl)
        viewer.fabOne.performClick()
        assertEquals(View.GONE, viewer.webview.visibility)
        assertEquals(View.VISIBLE, viewer.mHCodeView.visibility)

        // Line numbers start out shown, so this menu item turns them off. The white background
        // shows the theme before change_theme_action switches it to #1E1E1E.
        menu(viewer, R.id.show_line_number_action)
        page = Device.page(viewer)
        assertFalse(page.contains("class=\"line\""))
        assertTrue(page.contains("background:#FFFFFF"))
        menu(viewer, R.id.change_theme_action)
        assertTrue(Device.page(viewer).contains("background:#1E1E1E"))
    }

    @Test
    fun editShowsNumberedLinesAndSaveWritesTheFileAfterTheInterstitial() {
        val viewer = viewer()
        edit(viewer)
        assertEquals(View.GONE, viewer.mHCodeView.visibility)
        // Three lines give the indexes 0, 1 and 2, each followed by " :" and a newline.
        assertEquals("0 :\n1 :\n2 :\n", viewer.serial_no2.text.toString())
        assertEquals(file.readText(), viewer.edit_text.text.toString())
        viewer.edit_text.setText("<p>edited</p>")
        viewer.fabTwo.performClick()
        // Saving finishes after the stub interstitial has been shown and dismissed on the main
        // looper, so the test waits for the code view to come back.
        Device.until { viewer.mHCodeView.visibility == View.VISIBLE }
        assertEquals(View.GONE, viewer.scroll2.visibility)
        assertEquals("<p>edited</p>", file.readText())
        assertTrue(Device.page(viewer).contains(">edited</span>"))
        edit(viewer)
        assertEquals("<p>edited</p>", viewer.edit_text.text.toString())
        viewer.edit_text.setText("<p>again</p>")
        // With the ad Device.adFailingToShow() gives, the second save must still reach the file.
        viewer.mInterstitialAd = Device.adFailingToShow()
        viewer.fabTwo.performClick()
        Device.until { file.readText() == "<p>again</p>" }
    }

    @Test
    fun aSaveThatCannotWriteSaysSoAndKeepsTheEdit() {
        // The folder named gone does not exist, so the write fails. The viewer must then show a
        // toast and keep the edited text in both views.
        val viewer = viewer(File(file.parentFile, "gone/page.html").path)
        edit(viewer)
        viewer.edit_text.setText("<p>kept</p>")
        viewer.fabTwo.performClick()
        Device.until { viewer.mHCodeView.visibility == View.VISIBLE }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("File not saved"))
        assertTrue(Device.page(viewer).contains(">kept</span>"))
        edit(viewer)
        assertEquals("<p>kept</p>", viewer.edit_text.text.toString())
    }

    @Test
    @Config(shadows = [FindingWebView::class])
    fun searchFindsThePastedTextInTheCodeView() {
        FindingWebView.found = null
        val viewer = viewer()
        viewer.fabThree.performClick()
        val clipboard = viewer.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip is set after the dialog has opened, so the paste button must read the clipboard
        // when it is clicked.
        clipboard.setPrimaryClip(ClipData.newPlainText("find", "Hi"))
        Device.dialogView<View>(R.id.paste).performClick()
        assertEquals("Hi", Device.dialogView<EditText>(R.id.edit).text.toString())
        // The dialog is taken before the search click so the test can check afterwards that this
        // dialog closed.
        val dialog = ShadowDialog.getLatestDialog()
        Device.dialogView<View>(R.id.search).performClick()
        assertEquals("Hi", FindingWebView.found)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun viewSettingsAreStoredAppliedOnOkAndReadBack() {
        val viewer = viewer()
        viewer.fabFour.performClick()
        Device.dialogView<Switch>(R.id.wraplineswitch).isChecked = true
        Device.dialogView<Switch>(R.id.lineswitch).isChecked = true
        // Turning the switch on and then off again must leave 0 stored, not the first value.
        Device.dialogView<Switch>(R.id.lineswitch).isChecked = false
        Device.dialogView<Switch>(R.id.zoomswitch).isChecked = true
        Device.dialogView<SeekBar>(R.id.fontseekbar).progress = 22
        assertEquals("22", Device.dialogView<TextView>(R.id.value).text)
        // Each change is stored at once, before OK is pressed. The default -1 would show up for
        // any key that was never written.
        assertEquals(listOf(1, 0, 1, 22), listOf(Constant.WRAPLINE, Constant.SERIALLINE, Constant.ZOOM, Constant.SIZE).map { ViewerPref.Read(it, -1) })
        val dialog = ShadowDialog.getLatestDialog()
        Device.dialogView<View>(R.id.okay).performClick()
        assertFalse(dialog.isShowing)
        // OK applies the settings without blocking, so the test waits for the new size, which the
        // page shows as a float (22 becomes 22.0px).
        Device.until { Device.page(viewer).contains("font-size:22.0px") }
        val page = Device.page(viewer)
        assertTrue(page.contains("pre-wrap"))
        assertFalse(page.contains("class=\"line\""))
        assertTrue(viewer.mHCodeView.settings.builtInZoomControls)

        // Reopening the dialog must read the stored values back into its controls.
        viewer.fabFour.performClick()
        assertTrue(Device.dialogView<Switch>(R.id.wraplineswitch).isChecked)
        assertFalse(Device.dialogView<Switch>(R.id.lineswitch).isChecked)
        assertTrue(Device.dialogView<Switch>(R.id.zoomswitch).isChecked)
        assertEquals(22, Device.dialogView<SeekBar>(R.id.fontseekbar).progress)
    }

    @Test
    fun openedByAnotherAppForAnHtmlFile() {
        // resolveActivity checks that the manifest sends a text/html view intent to HViewer. This
        // intent has no path extra, so the title has to come from the file Uri.
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/html")
        val handler = Device.app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        assertEquals(HViewer::class.java.name, handler.name)
        val viewer = Robolectric.buildActivity(HViewer::class.java, intent).setup().get()
        assertEquals(file.path, viewer.titleView.text)
        assertTrue(Device.page(viewer).contains("<span class=\"value\">&quot;x&quot;</span>"))
        viewer.fabOne.performClick()
        assertEquals("file:///" + file.path, shadowOf(viewer.webview).lastLoadedUrl)
        viewer.fabOne.performClick()
        edit(viewer)
        assertEquals(file.readText(), viewer.edit_text.text.toString())
    }

    @Test
    fun editNumberingHasALineForEachIndexFromZero() {
        // numberLines(n) gives one line per index from 0 to n-1, so 0 gives an empty result.
        val task = LoadHtmlEditTask(Device.app, 0, viewer())
        assertEquals("", task.numberLines(0).toString())
        assertEquals("0 :\n", task.numberLines(1).toString())
        assertEquals("0 :\n1 :\n2 :\n", task.numberLines(3).toString())
    }

    @Test
    fun readingAMissingFileGivesNoText() {
        val missing = File(file.parentFile, "missing.html")
        // The activity is built but not set up, since it only serves as the arguments that
        // LoadHtmlFile takes.
        val main = Robolectric.buildActivity(HMain::class.java).get()
        // A file that cannot be read gives an empty string instead of an exception.
        assertEquals("", LoadHtmlFile(main, missing.path, main).readFileText(missing))
    }
}
