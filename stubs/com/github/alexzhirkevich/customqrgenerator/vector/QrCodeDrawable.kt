// Stand-in for the custom-qr-generator library (not served by Maven Central): the members the app
// calls. The code is encoded by ZXing core and drawn as squares on a white ground.
package com.github.alexzhirkevich.customqrgenerator.vector

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import com.github.alexzhirkevich.customqrgenerator.QrData
import com.github.alexzhirkevich.customqrgenerator.vector.style.QrVectorColor
import com.github.alexzhirkevich.customqrgenerator.vector.style.QrVectorColors
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

class QrVectorOptions private constructor(val padding: Float, val colors: QrVectorColors) {
    class Builder {
        private var padding = 0f
        private var colors = QrVectorColors()

        fun setPadding(padding: Float) = apply { this.padding = padding }
        fun setColors(colors: QrVectorColors) = apply { this.colors = colors }
        fun build() = QrVectorOptions(padding, colors)
    }
}

class QrCodeDrawable(val data: QrData, private val options: QrVectorOptions) : Drawable() {
    private val matrix = QRCodeWriter().encode(data.encode(), BarcodeFormat.QR_CODE, 0, 0,
        mapOf(EncodeHintType.MARGIN to 0))
    /**
     * The ball colour in colors.ball is never read here, so the finder patterns' balls are painted
     * in the dark colour like every other module, unlike the library, which paints them in the
     * ball colour.
     */
    private val paint = Paint().apply {
        color = (options.colors.dark as? QrVectorColor.Solid)?.color ?: Color.BLACK
    }

    override fun draw(canvas: Canvas) {
        val size = minOf(bounds.width(), bounds.height()).toFloat()
        val inset = size * options.padding
        val cell = (size - 2 * inset) / matrix.width
        canvas.drawColor(Color.WHITE)
        for (y in 0 until matrix.height) {
            for (x in 0 until matrix.width) {
                if (matrix[x, y]) {
                    val left = bounds.left + inset + x * cell
                    val top = bounds.top + inset + y * cell
                    canvas.drawRect(left, top, left + cell, top + cell, paint)
                }
            }
        }
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.OPAQUE
}
