/*
 * Picks one picture for a caller. The builder collects the listeners, file name, folder and
 * background colour. start() checks the camera permission for mode 1, puts the builder in a static
 * slot and opens NPPickerActivity. That screen reads the slot and launches the camera or the
 * gallery. In onActivityResult it clears the slot, writes the picture into the app's external
 * pictures folder and reports the file's Uri to the image listener. One pick is pending at a time:
 * a later start() replaces the builder that the open screen reads when its result arrives.
 */
package com.nornenix

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Takes a picture from the camera (1) or the gallery (0), saves it as
 * <folder>/<imageName>.<jpg|png> and hands that file's Uri to the listener.
 */
class NPPickerBuilder(private val activity: Activity, internal val mode: Int) {

    /**
     * This is called with a file Uri after a pick succeeds. It is not called on cancel, on missing
     * data, or when writing the file throws an IOException.
     */
    interface onImageReceivedListener {
        fun onImageReceived(imageUri: Uri?)
    }

    /**
     * This is called only from start(), when mode 1 lacks the camera permission. The picker screen
     * then does not open, and no permission is requested.
     */
    interface onPermissionRefusedListener {
        fun onPermissionRefused()
    }

    internal var imageListener: onImageReceivedListener? = null
    internal var refusedListener: onPermissionRefusedListener? = null
    internal var imageName = "image"
    internal var folderName = "images"
    /**
     * NPPickerActivity uses this as the picker screen's window background.
     */
    internal var cropColor = Color.BLACK

    /**
     * Each setter returns the builder, so the calls can be chained before start().
     */
    fun setOnImageReceivedListener(listener: onImageReceivedListener): NPPickerBuilder {
        imageListener = listener
        return this
    }

    fun setOnPermissionRefusedListener(listener: onPermissionRefusedListener): NPPickerBuilder {
        refusedListener = listener
        return this
    }

    fun setImageName(name: String): NPPickerBuilder {
        imageName = name
        return this
    }

    fun setImageFolderName(name: String): NPPickerBuilder {
        folderName = name
        return this
    }

    fun setCropScreenColor(color: Int): NPPickerBuilder {
        cropColor = color
        return this
    }

    /**
     * Only mode 1 checks a permission; any other mode takes the gallery path. If the permission is
     * refused and no listener is set, the call ends silently.
     */
    fun start() {
        if (mode == 1 && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            refusedListener?.onPermissionRefused()
            return
        }
        // The slot is set before the screen starts, because NPPickerActivity.onCreate reads it and
        // finishes at once if it is null.
        current = this
        activity.startActivity(Intent(activity, NPPickerActivity::class.java))
    }

    /**
     * This static slot links the builder to its screen. It holds the builder until
     * onActivityResult clears it.
     */
    companion object {
        /** The pick in progress, read by its screen. */
        internal var current: NPPickerBuilder? = null
    }
}

/** The picker's own screen, in the crop colour: asks the camera or gallery, then saves the picture. */
class NPPickerActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val builder = NPPickerBuilder.current
        // If no pick is pending, for example when the screen is recreated after the result cleared
        // the slot, there is nothing to do.
        if (builder == null) {
            finish()
            return
        }
        window.decorView.setBackgroundColor(builder.cropColor)
        // The picker is launched only on first creation. After a configuration change the request
        // already sent is still outstanding, and launching again would open a second picker.
        if (savedInstanceState == null) {
            val pick = if (builder.mode == 1) Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                       else Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
            // The request code is not checked in onActivityResult; any result is treated as this
            // pick's.
            startActivityForResult(pick, 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val builder = NPPickerBuilder.current
        // The slot is cleared before the result is checked. A cancelled or failed pick therefore
        // also ends the pending pick, and a later start() begins fresh.
        NPPickerBuilder.current = null
        if (builder != null && resultCode == RESULT_OK && data != null) {
            try {
                // The folder lives under the app's external pictures directory. mkdirs does
                // nothing when the folder exists, and its result is not checked. If the folder
                // can't be made, opening the file throws and the listener is not called.
                val folder = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), builder.folderName)
                folder.mkdirs()
                val file: File
                if (builder.mode == 1) {
                    file = File(folder, builder.imageName + ".jpg")
                    // The camera result carries a Bitmap in the data extra. It is written as JPEG
                    // at quality 100, replacing any earlier file of the same name.
                    FileOutputStream(file).use { (data.extras!!.get("data") as Bitmap).compress(Bitmap.CompressFormat.JPEG, 100, it) }
                } else {
                    val uri = data.data!!
                    // The extension follows the MIME type, or the Uri text when the resolver gives
                    // none. A type or Uri ending in png gives .png, anything else .jpg. The bytes
                    // are copied as they are, not re-encoded.
                    val png = (contentResolver.getType(uri) ?: uri.toString()).endsWith("png")
                    file = File(folder, builder.imageName + if (png) ".png" else ".jpg")
                    contentResolver.openInputStream(uri)!!.use { input -> FileOutputStream(file).use { input.copyTo(it) } }
                }
                builder.imageListener?.onImageReceived(Uri.fromFile(file))
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        finish()
    }
}
