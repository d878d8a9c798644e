package com.ValteRix.htmlviewer.utils

/**
 * Colours of the code view, as CSS colours: the page, plain text, line numbers and each kind of
 * HTML token.
 */
class HTheme(
    val background: String,
    val text: String,
    val lineNumber: String,
    val tag: String,
    val attribute: String,
    val value: String,
    val comment: String
) {
    companion object {
        val DEFAULT = HTheme("#FFFFFF", "#212121", "#9E9E9E", "#1565C0", "#6A1B9A", "#2E7D32", "#9E9E9E")
        val DARK = HTheme("#1E1E1E", "#E0E0E0", "#757575", "#64B5F6", "#CE93D8", "#A5D6A7", "#808080")
        val SEPIA = HTheme("#FBF1DC", "#3E2723", "#A1887F", "#BF360C", "#4E342E", "#33691E", "#A1887F")
        val CONTRAST = HTheme("#000000", "#FFFFFF", "#BDBDBD", "#FFEB3B", "#00E5FF", "#76FF03", "#BDBDBD")

        /** The viewer's "change theme" steps through these in order. */
        val ALL = listOf(DEFAULT, DARK, SEPIA, CONTRAST)
    }
}
