/*
 * Renders HTML source as an escaped, coloured page inside this WebView. tokenize splits the code
 * into (kind, text) pairs. page() wraps each pair in a span whose CSS class is its kind, breaks
 * spans at newlines into table rows, and adds CSS built from the theme, font size and wrap flag.
 * apply() runs these steps and reports start, tag count and finish to the listener. The setters
 * only store values, so apply() must follow them before a change shows; toggleLineNumber is the
 * one setter that re-renders by itself, and a tap on a row returns through the script bridge as a
 * line number and its text.
 */
package com.ValteRix.htmlviewer.utils

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.webkit.JavascriptInterface
import android.webkit.WebView

/**
 * Shows code with syntax highlighting in a page that it builds: each token escaped and coloured by
 * its kind, with optional line numbers and wrapping. The setters keep their values and return the
 * view; apply() renders the code with them.
 */
class HCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs) {

    /**
     * Callbacks of a render: start and finish bracket apply(), onFontSizeChanged fires only inside
     * setFontSize, and onLineClicked arrives on the UI thread.
     */
    interface OnHighlightListener {
        fun onStartCodeHighlight()
        fun onFinishCodeHighlight()
        fun onLanguageDetected(language: HLanguage, relevance: Int)
        fun onFontSizeChanged(sizeInPx: Int)
        fun onLineClicked(lineNumber: Int, content: String)
    }

    private var listener: OnHighlightListener? = null
    private var theme = HTheme.DEFAULT
    private var language = HLanguage.HTML
    /**
     * Stored without carriage returns, so lines split on \n alone; getLineCount and the tap
     * callback read it, and tokenize gets it on apply().
     */
    private var code = ""
    private var wrapLine = false
    /**
     * Written into the page CSS as-is with a px unit, e.g. 20f gives font-size:20.0px.
     */
    private var fontSize = 14f
    private var showLineNumber = false
    /**
     * Row i shows startLineNumber + i, and a tap on it reports the same sum.
     */
    private var startLineNumber = 1

    init {
        // Only the page built here runs, and it holds the code escaped: its one script is the
        // rows' report of a tap.
        settings.javaScriptEnabled = true
        // The name given here must match the HCodeView.onLineClicked call written into every row
        // by page().
        addJavascriptInterface(LineClicks(), "HCodeView")
    }

    /**
     * Set the listener before setFontSize if it is to hear the px size, since that callback fires
     * only while setFontSize runs.
     */
    fun setOnHighlightListener(listener: OnHighlightListener?): HCodeView {
        this.listener = listener
        return this
    }

    fun setTheme(theme: HTheme): HCodeView {
        this.theme = theme
        return this
    }

    fun setLanguage(language: HLanguage): HCodeView {
        this.language = language
        return this
    }

    fun setCode(code: String): HCodeView {
        // Dropping every \r makes CRLF text split like LF text, e.g. "<html>\r\n<body>" gives two
        // lines with no trailing \r.
        this.code = code.replace("\r", "")
        return this
    }

    fun setWrapLine(wrapLine: Boolean): HCodeView {
        this.wrapLine = wrapLine
        return this
    }

    /** The size is in sp; the listener hears it in px. */
    fun setFontSize(fontSize: Float): HCodeView {
        this.fontSize = fontSize
        // applyDimension scales sp by the display's font scale; toInt() then drops any fraction of
        // a pixel.
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fontSize, resources.displayMetrics)
        listener?.onFontSizeChanged(px.toInt())
        return this
    }

    /**
     * Acts on the WebView settings at once rather than on the next apply(); pinch zoom follows
     * enabled, while the on-screen zoom buttons stay hidden either way.
     */
    fun setZoomEnabled(enabled: Boolean): HCodeView {
        settings.setSupportZoom(enabled)
        settings.builtInZoomControls = enabled
        settings.displayZoomControls = false
        return this
    }

    fun setShowLineNumber(show: Boolean): HCodeView {
        showLineNumber = show
        return this
    }

    fun setStartLineNumber(start: Int): HCodeView {
        startLineNumber = start
        return this
    }

    fun toggleLineNumber(): HCodeView {
        showLineNumber = !showLineNumber
        apply()
        return this
    }

    /**
     * String.lines() keeps a trailing empty line, so "a\n" gives 2 and empty code gives 1.
     */
    fun getLineCount(): Int = code.lines().size

    fun apply() {
        listener?.onStartCodeHighlight()
        val tokens = tokenize(code)
        // Relevance is the number of tag tokens that begin with <, opening and closing alike;
        // "<p><b>x</b></p>" gives 4, while comments and the > tokens are not counted.
        listener?.onLanguageDetected(language, tokens.count { it.first == TAG && it.second.startsWith("<") })
        loadDataWithBaseURL(null, page(tokens), "text/html", "UTF-8", null)
        // Reported once the page has been handed to the WebView, not once it has drawn.
        listener?.onFinishCodeHighlight()
    }

    /**
     * Each \n in a token's text closes the current row, so a comment or text spanning lines
     * becomes one span per row it touches. Empty pieces add no span, so a blank line is an empty
     * cell. Example: TEXT "one\ntwo" gives rows [one] and [two].
     */
    private fun page(tokens: List<Pair<String, String>>): String {
        val rows = ArrayList<StringBuilder>()
        var row = StringBuilder()
        for ((kind, text) in tokens) {
            text.split("\n").forEachIndexed { i, part ->
                if (i > 0) {
                    rows.add(row)
                    row = StringBuilder()
                }
                if (part.isNotEmpty()) row.append("<span class=\"$kind\">").append(escape(part)).append("</span>")
            }
        }
        // The last row is added even when empty, so n newlines give n+1 rows, which matches
        // code.lines().size and the tap lookup.
        rows.add(row)
        val t = theme
        // Each token kind gets a class rule whose name is the kind constant itself, and TEXT falls
        // back to the theme's text colour.
        val html = StringBuilder("<html><head><meta name=\"viewport\" content=\"width=device-width\"><style>")
            .append("body{margin:0;background:${t.background};color:${t.text};font-family:monospace;font-size:${fontSize}px}")
            .append("table{border-collapse:collapse}td{vertical-align:top;padding:0 6px;")
            .append(if (wrapLine) "white-space:pre-wrap;word-break:break-all}" else "white-space:pre}")
            .append("td.line{color:${t.lineNumber};text-align:right}.$TAG{color:${t.tag}}.$ATTRIBUTE{color:${t.attribute}}")
            .append(".$VALUE{color:${t.value}}.$COMMENT{color:${t.comment}}.$TEXT{color:${t.text}}")
            .append("</style></head><body><table>")
        // The bridge receives the row index i; LineClicks adds startLineNumber itself.
        rows.forEachIndexed { i, content ->
            html.append("<tr onclick=\"HCodeView.onLineClicked($i)\">")
            if (showLineNumber) html.append("<td class=\"line\">").append(startLineNumber + i).append("</td>")
            html.append("<td>").append(content).append("</td></tr>")
        }
        return html.append("</table></body></html>").toString()
    }

    /**
     * Bridge methods are called off the UI thread, so the callback is posted to the view before
     * the listener is touched.
     */
    private inner class LineClicks {
        @JavascriptInterface
        fun onLineClicked(index: Int) {
            // getOrElse yields "" when the index lies past the stored code, as when setCode ran
            // after this page loaded.
            post { listener?.onLineClicked(startLineNumber + index, code.lines().getOrElse(index) { "" }) }
        }
    }

    companion object {
        /**
         * Each string is both the first element of a token pair and a CSS class name in the page,
         * so changing one changes both.
         */
        const val TAG = "tag"
        const val ATTRIBUTE = "attr"
        const val VALUE = "value"
        const val COMMENT = "comment"
        const val TEXT = "text"

        /**
         * Matches either a comment, ended by --> or by the end of input if unclosed, or a tag
         * opening: <, an optional /, ! or ?, a letter, then name characters up to whitespace, / or
         * >. A < not followed by a letter, as in "1 < 2", stays text.
         */
        private val MARKUP = Regex("<!--[\\s\\S]*?(?:-->|\\z)|<[/!?]?[A-Za-z][^\\s/>]*")
        /**
         * Every character starts one of these alternatives, and a quote matches even without its
         * closing quote, so find always matches at the given position itself; the !! and i +=
         * v.length below rely on that.
         */
        private val IN_TAG = Regex("\\s+|/?>|=|\"[^\"]*\"?|'[^']*'?|[^\\s=/>\"']+|/")

        /** Splits HTML into (kind, text) pairs that together hold the whole text, in order. */
        fun tokenize(code: String): List<Pair<String, String>> {
            val tokens = ArrayList<Pair<String, String>>()
            var i = 0
            var inTag = false
            var afterEquals = false
            while (i < code.length) {
                if (!inTag) {
                    val m = MARKUP.find(code, i)
                    val start = m?.range?.first ?: code.length
                    // Text before the next markup match, or all remaining text when there is none,
                    // becomes one TEXT token.
                    if (start > i) tokens.add(TEXT to code.substring(i, start))
                    if (m == null) break
                    // A comment leaves tag mode off; any other match switches to scanning inside
                    // the tag.
                    inTag = !m.value.startsWith("<!--")
                    tokens.add((if (inTag) TAG else COMMENT) to m.value)
                    i = m.range.last + 1
                } else {
                    val v = IN_TAG.find(code, i)!!.value
                    val kind = when {
                        v.isBlank() -> TEXT
                        v.endsWith(">") || v == "=" || v == "/" -> TAG
                        // A quoted string is always a value; a bare word is a value only right
                        // after =, e.g. id=top gives attr id, tag =, value top.
                        v[0] == '"' || v[0] == '\'' || afterEquals -> VALUE
                        else -> ATTRIBUTE
                    }
                    if (v.endsWith(">")) inTag = false
                    // Whitespace leaves afterEquals unchanged, so in "a = b" the b is still a
                    // value; every other token resets it, and > clears it.
                    if (!v.isBlank()) afterEquals = v == "="
                    tokens.add(kind to v)
                    i += v.length
                }
            }
            return tokens
        }

        fun escape(text: String): String =
            text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
    }
}
