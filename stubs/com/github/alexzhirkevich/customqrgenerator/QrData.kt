// Stand-in for the custom-qr-generator library (not served by Maven Central): the members the app
// calls, encoding with ZXing core.
package com.github.alexzhirkevich.customqrgenerator

/** What a QR code holds. */
interface QrData {
    fun encode(): String

    data class Url(val url: String) : QrData {
        override fun encode() = url
    }
}
