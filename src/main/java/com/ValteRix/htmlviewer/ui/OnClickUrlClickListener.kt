/*
 * A click starts an Ion download of the typed address as a string. OnClickUrlCallback then opens
 * HViewer or reports the error.
 */
package com.ValteRix.htmlviewer.ui

import android.app.Dialog
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import com.koushikdutta.ion.Ion

class OnClickUrlClickListener(
    private val edit: EditText,
    private val main: HMain,
    private val loadUrlDialog: Dialog
) : View.OnClickListener {
    override fun onClick(v: View?) {

        // Only an empty field is skipped; whitespace-only text still goes to Ion.
        if (!TextUtils.isEmpty(edit.text.toString())) {
            Ion.with(main.applicationContext)
                .load(edit.text.toString())
                .asString()
                .setCallback(OnClickUrlCallback(main, loadUrlDialog, edit))

        }
    }

}
