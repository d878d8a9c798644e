/*
 * Callback contract that takes a nullable StringBuilder and returns a nullable StringBuilder.
 */
package com.ValteRix.htmlviewer.interface_

interface OnHtmlEditLoad {
    fun htmlEditLoad(data:StringBuilder?):StringBuilder?
}
