// Stand-in for the custom-qr-generator library (not served by Maven Central): the members the app
// calls.
package com.github.alexzhirkevich.customqrgenerator.vector.style

import android.graphics.Color

sealed interface QrVectorColor {
    data class Solid(val color: Int) : QrVectorColor
}

/** The colours of the dark modules and of the finder patterns' balls. */
data class QrVectorColors(
    val dark: QrVectorColor = QrVectorColor.Solid(Color.BLACK),
    val ball: QrVectorColor = dark
)
