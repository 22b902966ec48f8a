/*
 * Handles the buttons of a ticket share screen: switching between an original layout and a second
 * layout that holds a captured image of the original, closing the activity, and saving and sharing
 * whichever layout is visible. onClick11 captures the original layout once into the image view.
 * onClickSave captures the visible layout into a cached bitmap and writes it to the gallery
 * through saveMediaToStorage. It then writes a second JPEG copy to app storage and opens a share
 * chooser with that copy. The two cached bitmaps and the isSet11 flag persist across calls on the
 * same instance.
 */
package com.britevia.amazer.ui.welrara

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import com.britevia.amazer.R
import com.britevia.amazer.common.CommonUtils
import com.britevia.amazer.data.UserInfo
import com.britevia.amazer.ui.ApiBaseActivity
import com.britevia.amazer.ui.welrara.data.PurchaseTicketInfo
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

/**
 * Holds the activity used as context for file access, toasts and intents, and the one that
 * onClickClose finishes.
 */
class TicketPurchaseListener (
    val activity: ApiBaseActivity
) {
    /**
     * Cached capture of layout11, filled on the first save while that layout is visible and reused
     * on later saves.
     */
    private var bitmap11: Bitmap? = null

    /**
     * Cached capture of layoutOriginal, filled and reused the same way as bitmap11.
     */
    private var bitmapOriginal: Bitmap? = null

    /**
     * Becomes true once ivImg11 has received a capture, so later clicks don't capture again.
     */
    private var isSet11 = false

    /**
     * Shows layout11 and marks button11 as selected.
     */
    fun onClick11(buttonOriginal: Button, button11: Button, layoutOriginal: ConstraintLayout, layout11: ConstraintLayout, ivImg11: ImageView) {
        if (!isSet11) {
            // The capture runs before layoutOriginal is hidden below. If it returns null, the flag
            // stays false and the next click tries again.
            val btm = CommonUtils.captureView(layoutOriginal)
            if (btm != null) {
                ivImg11.setImageBitmap(btm)
                isSet11 = true
            }
        }

        // This style swap is the reverse of the one in onClickOriginal, so the two buttons always
        // show opposite selection states.
        buttonOriginal.setTextColor(Color.parseColor("#6306d9"))
        button11.setTextColor(Color.WHITE)
        buttonOriginal.setBackgroundResource(R.drawable.activity_ticketshare_ratio_bg)
        button11.setBackgroundResource(R.drawable.activity_ticketshare_ratio_select_bg)

        layoutOriginal.setVisibility(View.GONE);
        layout11.setVisibility(View.VISIBLE);
    }

    fun onClickClose() {
        activity.finish();
    }

    /**
     * ivImg11 is accepted here but not used.
     */
    fun onClickOriginal(
        buttonOriginal: Button,
        button11: Button,
        layoutOriginal: ConstraintLayout,
        layout11: ConstraintLayout,
        ivImg11: ImageView,
    ) {
        buttonOriginal.setTextColor(Color.WHITE)
        button11.setTextColor(Color.parseColor("#6306d9"))
        buttonOriginal.setBackgroundResource(R.drawable.activity_ticketshare_ratio_select_bg)
        button11.setBackgroundResource(R.drawable.activity_ticketshare_ratio_bg)

        layoutOriginal.setVisibility(View.VISIBLE);
        layout11.setVisibility(View.GONE);
    }


    /**
     * The branch is chosen by which layout is visible, not by which button was pressed last.
     */
    fun onClickSave(
        layoutOriginal: ConstraintLayout,
        layout11: ConstraintLayout,
        userInfo: UserInfo,
        ticketInfo : PurchaseTicketInfo
    ) {
        // Only a TicketPurchasedActivity is checked. With any other activity, the save goes ahead
        // without this check.
        if (activity is TicketPurchasedActivity) {
            if (!activity.hasPermission()) {
                return
            }
        }

        if (layoutOriginal.visibility == View.VISIBLE) {
            // Capturing and scaling happen only on the first save from this layout. A later save
            // reuses the same image even if the layout has changed since.
            if (bitmapOriginal == null) {
                bitmapOriginal = CommonUtils.captureView(layoutOriginal)
                bitmapOriginal = CommonUtils.scaleBitmap(bitmapOriginal, 720 )
            }

            bitmapOriginal?.let { bitmap ->
                saveMediaToStorage(bitmap)
            }

            // A separate copy is written under the app's external files directory for sharing. Its
            // name uses the current time, so each save creates a new file.
            val dir = activity.getExternalFilesDir(null)
            if (dir != null && !dir.exists()) {
                dir.mkdir()
            }

            val file = File(dir, "share_" + System.currentTimeMillis() + ".jpg")
            CommonUtils.saveJpeg(bitmapOriginal, file.absolutePath)

            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "image/*"

            // The share text combines the user's nickname, the ticket title and a link built from
            // live_idx.
            intent.putExtra(
                Intent.EXTRA_TEXT,
                userInfo.nickname + "님 ${ticketInfo.title} 예매 완료! https://www.ticketlive.example/live/idx=${ticketInfo.live_idx}"
            )

            // From Android N onward, a FileProvider content URI is attached together with a read
            // grant. Older versions attach a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                val photoURI = FileProvider.getUriForFile(
                    activity,
                    "com.britevia.amazer.fileprovider", file
                );

                intent.setDataAndType(photoURI, "image/*");
                intent.putExtra(Intent.EXTRA_STREAM, photoURI);
            } else {
                intent.putExtra(
                    Intent.EXTRA_STREAM,
                    Uri.fromFile(file)
                )
            }

            activity.startActivity(Intent.createChooser(intent, "Share image"))

        } else {
            // Follows the same steps as the original-layout branch, using layout11 and bitmap11
            // instead.
            if (bitmap11 == null) {
                bitmap11 = CommonUtils.captureView(layout11)
                bitmap11 = CommonUtils.scaleBitmap(bitmap11, 720 )
            }

            bitmap11?.let { bitmap ->
                saveMediaToStorage(bitmap)
            }

            val dir = activity.getExternalFilesDir(null)
            if (dir != null && !dir.exists()) {
                dir.mkdir()
            }

            val file = File(dir, "share_" + System.currentTimeMillis() + ".jpg")
            CommonUtils.saveJpeg(bitmap11, file.absolutePath)

            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "image/*"

            intent.putExtra(
                Intent.EXTRA_TEXT,
                userInfo.nickname + "님 ${ticketInfo.title} 예매 완료! https://www.ticketlive.example/live/idx=${ticketInfo.live_idx}"
            )

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                val photoURI = FileProvider.getUriForFile(
                    activity,
                    "com.britevia.amazer.fileprovider", file
                );

                intent.setDataAndType(photoURI, "image/*");
                intent.putExtra(Intent.EXTRA_STREAM, photoURI);
            } else {
                intent.putExtra(
                    Intent.EXTRA_STREAM,
                    Uri.fromFile(file)
                )
            }

            activity.startActivity(Intent.createChooser(intent, "Share image"))
        }
    }

    /**
     * Saves the bitmap as a quality-100 JPEG among the shared pictures and shows a toast once it
     * is written.
     */
    fun saveMediaToStorage(bitmap: Bitmap) {
        val fileName = "share_" + System.currentTimeMillis() + ".jpg"
        var fos: OutputStream? = null
        // On Q and later, an entry is inserted into MediaStore under Pictures and its output
        // stream is opened. Earlier versions write a file directly into the public Pictures
        // directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            activity.contentResolver?.also { resolver ->
                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                    put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                }

                val imageUri: Uri? =
                    resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                // If the insert returns null, fos stays null and nothing is written.
                fos = imageUri?.let { resolver.openOutputStream(it) }
            }
        } else {
            val imagesDir =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            val image = File(imagesDir, fileName)
            fos = FileOutputStream(image)
        }

        // use closes the stream after compressing. The toast appears only when a stream was
        // obtained.
        fos?.use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
            Toast.makeText(activity
                , R.string.welrara_purchase_save_complete, Toast.LENGTH_SHORT).show()
        }
    }
}
