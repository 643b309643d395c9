package com.elverel.stepcount.listeners

import android.content.Intent
import android.content.pm.PackageManager
import android.provider.MediaStore
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.elverel.stepcount.activitys.EditProfileActivity

/**
 * Asks for the screen's permissions; once they are granted, picks an image from the gallery.
 * The activity's onActivityResult takes the picked image.
 */
class ProfilePicClickListener(private val activity: EditProfileActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        try {
            if (activity.permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
                val intent = Intent(Intent.ACTION_PICK)
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                activity.startActivityForResult(intent, 1)
            } else {
                ActivityCompat.requestPermissions(activity, activity.permissions, 1)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
