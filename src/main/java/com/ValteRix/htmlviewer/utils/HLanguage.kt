package com.ValteRix.htmlviewer.utils

/**
 * The languages that HCodeView highlights.
 */
enum class HLanguage {
    HTML
}
