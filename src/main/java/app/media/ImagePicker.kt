/*
 * Gets an image from either the camera or the system photo picker. requestImage, or its alias
 * launchPicker, first checks the camera permission. If the permission is granted, it shows a
 * dialog with translated "take photo" and "choose from gallery" options. If not, it reports the
 * required permissions to the listener and then runs the fallback. Choosing the camera hands an
 * ACTION_IMAGE_CAPTURE intent with request code 1 to the listener. Choosing the gallery launches
 * the caller's launcher for images only. Call setListener and setFallback before requestImage, or
 * their callbacks are skipped.
 */
package app.media

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.MediaStore
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.vajro.robin.kotlin.appManager
import df.TranslationUtil
import uk.niyis.R
import vc.CommonTranslationKeys
import vc.TranslationKeys

class ImagePicker(private val context: Context?) {
    /**
     * While this is null, the camera choice and the permission-denied path do nothing.
     */
    private var listener: PickerListener? = null
    private var fallback: PickerFallback? = null

    private val permissions = arrayOf(
        android.Manifest.permission.CAMERA
    )

    /**
     * If the permission check throws, the exception is logged through appManager and execution
     * falls through to return true.
     */
    private fun hasPermission(permission: String): Boolean {
        try {
            if (ContextCompat.checkSelfPermission(
                    context!!,
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) return false
        } catch (e: Exception) {
            appManager.logException(e, true)
            e.printStackTrace()
        }
        return true
    }

    private fun notifyPermissionDenied() {
        // The fallback runs only when a listener is set, and only after onPermissionsRequired.
        listener?.let {
            it.onPermissionsRequired(permissions)
            fallback?.onFallback()
        }
    }

    /**
     * The option labels come from this.context, while the dialog and the click matching use the
     * context parameter.
     */
    private fun showSourceDialog(
        context: Context?,
        launcher: ActivityResultLauncher<PickVisualMediaRequest>
    ) {
        try {
            var dialog: AlertDialog? = null
            val takePhoto = TranslationUtil.fetchTranslation(
                TranslationKeys.takePhoto,
                this.context!!.resources.getString(R.string.take_photo)
            )
            val chooseFromGallery = TranslationUtil.fetchTranslation(
                TranslationKeys.chooseFromGallery,
                this.context!!.resources.getString(R.string.choose_from_gallery)
            )
            val options: Array<CharSequence> = arrayOf(takePhoto, chooseFromGallery)
            val builder = AlertDialog.Builder(context)
            builder.setTitle(
                TranslationUtil.fetchTranslation(
                    TranslationKeys.addPhoto,
                    this.context!!.resources.getString(R.string.add_photo)
                )
            )
            // The chosen label is matched by string equality against fresh translation lookups. A
            // label that matches neither lookup does nothing. If both labels were the same text,
            // the camera branch would always win.
            builder.setItems(options) { _, which ->
                when (options[which]) {
                    TranslationUtil.fetchTranslation(
                        TranslationKeys.takePhoto,
                        context?.getString(R.string.take_photo)
                    ) -> {
                        val cameraIntent =
                            Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        listener?.onIntentReady(1, cameraIntent)  // 1 is the camera request code
                    }

                    TranslationUtil.fetchTranslation(
                        TranslationKeys.chooseFromGallery,
                        context?.getString(R.string.choose_from_gallery)
                    ) -> {
                        // Launch the photo picker to choose an image from the gallery
                        launcher.launch(
                            PickVisualMediaRequest(
                                ActivityResultContracts.PickVisualMedia.ImageOnly
                            )
                        )  // ImageOnly for image picking
                    }
                }
            }
            // Clicking cancel dismisses the dialog through the dialog variable, which is assigned
            // at create() before any click can happen.
            builder.setPositiveButton(
                TranslationUtil.fetchTranslation(
                    CommonTranslationKeys.cancelButtonTitle,
                    this.context!!.resources.getString(R.string.cancel_button_title)
                )
            ) { _, _ ->
                dialog?.dismiss()
            }
            dialog = builder.create()
            dialog.show()
        } catch (e:Exception){
            e.printStackTrace()
        }
    }

    fun requestImage(launcher: ActivityResultLauncher<PickVisualMediaRequest>) {
        try {
            // Runtime permissions apply only from API 23. Below that, the dialog is always shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only CAMERA is checked, so the gallery option is also unavailable without it.
                if (hasPermission(permissions[0])) {
                    showSourceDialog(context, launcher)
                } else {
                    notifyPermissionDenied()
                }
            } else {
                showSourceDialog(context, launcher)
            }
        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    fun launchPicker(launcher: ActivityResultLauncher<PickVisualMediaRequest>) {
        requestImage(launcher)
    }

    fun setListener(listener: PickerListener) {
        this.listener = listener
    }

    fun setFallback(fallback: PickerFallback) {
        this.fallback = fallback
    }
}
