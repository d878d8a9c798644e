/*
 * Robolectric tests of HCodeView that call apply() and read the HTML last passed to
 * loadDataWithBaseURL from the WebView shadow. They check the spans for each token kind, the
 * line-number cells, the wrap CSS, line counts and the order in which the listener hears events.
 */
package com.ValteRix.htmlviewer

import com.ValteRix.htmlviewer.utils.HCodeView
import com.ValteRix.htmlviewer.utils.HLanguage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CodeViewTest {
    private fun render(view: HCodeView): String {
        // The shadow keeps only the latest load, so apply() has to run before reading it.
        view.apply()
        return shadowOf(view).lastLoadDataWithBaseURL.data
    }

    private fun view(code: String) = HCodeView(Device.app).setCode(code)

    @Test
    fun htmlIsEscapedAndMarkedByKind() {
        // Covers every kind: a comment, a tag name, quoted and unquoted values after =, and text
        // whose < and & must come out escaped.
        val page = render(view("<!-- note -->\n<a href=\"x.html\" id=top>1 < 2 & 3</a>"))
        assertTrue(page.contains("<span class=\"comment\">&lt;!-- note --&gt;</span>"))
        assertTrue(page.contains("<span class=\"tag\">&lt;a</span>"))
        assertTrue(page.contains("<span class=\"attr\">href</span><span class=\"tag\">=</span><span class=\"value\">&quot;x.html&quot;</span>"))
        assertTrue(page.contains("<span class=\"attr\">id</span><span class=\"tag\">=</span><span class=\"value\">top</span>"))
        assertTrue(page.contains("<span class=\"text\">1 &lt; 2 &amp; 3</span><span class=\"tag\">&lt;/a</span><span class=\"tag\">&gt;</span>"))
        // Nothing of the source markup may reach the page unescaped.
        assertFalse(page.contains("<a href"))
    }

    @Test
    fun lineNumbersShowFromTheStartOnlyWhenAsked() {
        // Three lines starting at 5 give cells 5 to 7 and no cell 8.
        val view = view("one\ntwo\nthree").setShowLineNumber(true).setStartLineNumber(5)
        val numbered = render(view)
        assertTrue(numbered.contains("<td class=\"line\">5</td><td><span class=\"text\">one</span></td>"))
        assertTrue(numbered.contains("<td class=\"line\">7</td><td><span class=\"text\">three</span></td>"))
        assertFalse(numbered.contains("<td class=\"line\">8</td>"))
        // toggleLineNumber renders by itself, so the last page already lacks the number column
        // without another apply().
        view.toggleLineNumber()
        assertFalse(shadowOf(view).lastLoadDataWithBaseURL.data.contains("class=\"line\""))
        assertFalse(render(view.setShowLineNumber(false)).contains("class=\"line\""))
    }

    @Test
    fun longLinesWrapOnlyWhenWrapIsOn() {
        val view = view("<p>a long line</p>")
        assertTrue(render(view.setWrapLine(true)).contains("white-space:pre-wrap"))
        val unwrapped = render(view.setWrapLine(false))
        assertTrue(unwrapped.contains("white-space:pre}"))
        assertFalse(unwrapped.contains("pre-wrap"))
    }

    @Test
    fun lineCountCountsEachLine() {
        // setCode strips the \r, so the CRLF line counts like the LF ones: three lines in all.
        assertEquals(3, view("<html>\r\n<body>\n</html>").getLineCount())
        assertEquals(1, view("<p>one</p>").getLineCount())
    }

    @Test
    fun listenerHearsTheRenderAndTheFontSize() {
        val heard = ArrayList<String>()
        val view = view("<p><b>two tags</b></p>").setOnHighlightListener(object : HCodeView.OnHighlightListener {
            override fun onStartCodeHighlight() { heard.add("start") }
            override fun onFinishCodeHighlight() { heard.add("finish") }
            override fun onLanguageDetected(language: HLanguage, relevance: Int) { heard.add("$language $relevance") }
            override fun onFontSizeChanged(sizeInPx: Int) { heard.add("$sizeInPx px") }
            override fun onLineClicked(lineNumber: Int, content: String) {}
        })
        // With the listener set first, it hears the px size before the render's start, language
        // and finish.
        view.setFontSize(20f)
        assertTrue(render(view).contains("font-size:20.0px"))
        // The 4 is the tag tokens <p, <b, </b and </p.
        assertEquals(listOf("20 px", "start", "HTML 4", "finish"), heard)
    }
}
