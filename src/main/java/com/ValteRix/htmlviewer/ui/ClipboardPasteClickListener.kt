package com.ValteRix.htmlviewer.ui

import android.view.View
import android.widget.EditText

/**
 * Fills the field with clipboard text when clicked.
 */
class ClipboardPasteClickListener(
    private val main: HMain,
    private val edit: EditText
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Reads only the first clip item; with no text there, the field is left as it is.
        val pasteData = main.myClipboard?.primaryClip?.getItemAt(0)?.text?.toString() ?: return
        edit.setText(pasteData)
    }

}
