/*
 * Stores integer settings in its own private SharedPreferences file, held in a companion field
 * that only the first Init call opens. Read, Write and Clear need Init to have run, or !! throws.
 */
package com.ralroren.disableheadphoneenablemic.pref

import android.content.Context
import android.content.SharedPreferences

class ThemePref {

    companion object{
        var themePref: SharedPreferences? = null
        var THEMEPREFRENCES = "themeprefrences"

        fun Init(context: Context) {
            if (themePref == null) {
                themePref = context.getSharedPreferences(
                    THEMEPREFRENCES,
                    Context.MODE_PRIVATE)
            }
        }

        fun Read(key: String?, defValue: Int): Int {
            return themePref!!.getInt(key, defValue)
        }

        fun Write(key: String?, value: Int) {
            val prefsPrivateEditor = themePref!!.edit()
            prefsPrivateEditor.putInt(key, value)
            prefsPrivateEditor.commit()
        }

        fun Clear() {
            // Removes every key in this file, not just one setting.
            themePref!!.edit().clear().commit()
        }
    }

}
