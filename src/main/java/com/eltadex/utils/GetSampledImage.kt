package com.eltadex.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Makes a scaled-down JPEG copy of an image, for upload.
 */
class GetSampledImage {

    interface OnImageSampledListener {
        fun onImageSampled(imageFile: File?)
    }

    private var listener: OnImageSampledListener? = null

    fun setListener(listener: OnImageSampledListener) {
        this.listener = listener
    }

    /**
     * On a background thread, decodes the image at [imagePath] so its longer side is at most
     * [maxSize] pixels and writes it as a new JPEG file in [outputDir]. The listener gets that file
     * on the main thread, or null when the image cannot be decoded or written.
     */
    fun sampleImage(imagePath: String, outputDir: String, maxSize: Int) {
        Thread {
            val sampled = sample(imagePath, outputDir, maxSize)
            Handler(Looper.getMainLooper()).post { listener?.onImageSampled(sampled) }
        }.start()
    }

    private fun sample(imagePath: String, outputDir: String, maxSize: Int): File? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(imagePath, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        val longerSide = max(bounds.outWidth, bounds.outHeight)

        // The largest power of two that still leaves the longer side at least maxSize; the exact
        // size is reached by scaling afterwards.
        var sampleSize = 1
        while (longerSide / (sampleSize * 2) >= maxSize) {
            sampleSize *= 2
        }
        val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        val decoded = BitmapFactory.decodeFile(imagePath, options) ?: return null

        val scale = maxSize.toFloat() / max(decoded.width, decoded.height)
        val bitmap = if (scale < 1f) {
            val width = (decoded.width * scale).roundToInt().coerceAtLeast(1)
            val height = (decoded.height * scale).roundToInt().coerceAtLeast(1)
            Bitmap.createScaledBitmap(decoded, width, height, true)
        } else {
            decoded
        }

        val file = File(outputDir, "sampled_${System.currentTimeMillis()}.jpg")
        val written = try {
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it) }
        } catch (e: IOException) {
            false
        } finally {
            if (bitmap !== decoded) decoded.recycle()
            bitmap.recycle()
        }
        if (!written) {
            file.delete()
            return null
        }
        return file
    }

    companion object {
        private const val JPEG_QUALITY = 90
    }
}
