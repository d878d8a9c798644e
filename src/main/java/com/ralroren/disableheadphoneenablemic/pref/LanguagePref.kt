/*
 * Keeps string settings in one private SharedPreferences file, opened into a shared companion
 * field. Init must run before Read, Write or Clear, which use !! and throw NullPointerException
 * otherwise.
 */
package com.ralroren.disableheadphoneenablemic.pref

import android.content.Context
import android.content.SharedPreferences

class LanguagePref {
    companion object {
        var languagePref: SharedPreferences? = null
        val LANGUAGEPREFRENCES = "Languageprefrences"

        fun Init(context: Context) {
            if (languagePref == null) {
                languagePref = context.getSharedPreferences(
                    LANGUAGEPREFRENCES,
                    Context.MODE_PRIVATE
                )
            }
        }

        /**
         * getString returns defValue when the key is absent.
         */
        fun Read(key: String?, defValue: String): String? {
            return languagePref!!.getString(key, defValue)
        }

        fun Write(key: String?, value: String) {
            val prefsPrivateEditor = languagePref!!.edit()
            prefsPrivateEditor.putString(key, value)
            // commit writes to disk synchronously on the calling thread.
            prefsPrivateEditor.commit()
        }

        fun Clear() {
            languagePref!!.edit().clear().commit()
        }
    }
}
