/*
 * Defines fixed string constants in a companion object, shaped as key names for the typed Read and
 * Write calls of the preference stores.
 */
package com.ralroren.disableheadphoneenablemic.pref

class Constant {
    companion object{

        val NOTIFICATION="notification"
        val FLOATING="floating"
        val AUTO="auto"
        val SOUND="sound"

        val THEME="theme"
        val LANGUAGE="HLanguage"
        val WRAPLINE="wrapline"
        val SERIALLINE="serialline"

        val ZOOM="zoom"
        val SIZE="size"
    }

}
