/*
 * Takes the path picked in the chooser dialog and passes its absolute path to main.extractText.
 */
package com.ValteRix.htmlviewer.ui

import com.obsez.android.lib.filechooser.ChooserDialog
import java.io.File

class ChooserPathResult internal constructor(private val main: HMain) : ChooserDialog.Result {
    override fun onChoosePath(dir: String, dirFile: File) {

        main.extractText(dirFile.absolutePath)

    }

}
