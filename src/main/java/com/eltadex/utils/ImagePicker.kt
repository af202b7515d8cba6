package com.eltadex.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import java.io.File
import java.io.IOException

/**
 * Lets the user pick an image and hands it, copied into the activity's cacheDir, to the
 * listener. The activity must pass its onActivityResult calls on to [onActivityResult].
 */
class ImagePicker(private val activity: Activity) {

    interface ImagePickerListener {
        fun onImageSelectedFromPicker(imageFile: File?)
    }

    private var listener: ImagePickerListener? = null

    /**
     * Set by the callers to the image they settled on (the sampled copy); the picker itself does
     * not read it.
     */
    private var imageFile: File? = null

    fun setImagePickerListener(listener: ImagePickerListener) {
        this.listener = listener
    }

    fun setImageFile(file: File) {
        imageFile = file
    }

    fun showImagePicker() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        activity.startActivityForResult(intent, REQUEST_PICK_IMAGE)
    }

    /**
     * Ignores other request codes and cancelled picks. For a picked image, hands the listener its
     * copy, or null when the copy fails.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK) return
        val uri = data?.data ?: return
        listener?.onImageSelectedFromPicker(copyToCache(uri))
    }

    private fun copyToCache(uri: Uri): File? {
        val resolver = activity.contentResolver
        val extension = resolver.getType(uri)?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) } ?: "jpg"
        val file = File(activity.cacheDir, "picked_${System.currentTimeMillis()}.$extension")
        return try {
            val input = resolver.openInputStream(uri) ?: return null
            input.use { source -> file.outputStream().use { source.copyTo(it) } }
            file
        } catch (e: IOException) {
            file.delete()
            null
        } catch (e: SecurityException) {
            file.delete()
            null
        }
    }

    companion object {
        const val REQUEST_PICK_IMAGE = 4101
    }
}
