/*
 * Covers the photo button with and without the camera permission, the token refresh's retry limit
 * and how it stores tokens, and updating the cart height from a worker thread.
 */
package app

import android.Manifest.permission.CAMERA
import android.provider.MediaStore
import android.view.ViewGroup
import android.widget.Button
import app.media.updateCartHeight
import app.repository.AuthRepository
import app.storage.Preferences
import app.viewmodel.RefreshTokenViewModel
import com.vajro.model.AppConstants
import com.vajro.widget.verticallist.cart.CartListView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import uk.niyis.R
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class MediaTest {
    private val activity = startApp()
    private val addPhoto = activity.requireViewById<Button>(R.id.btnAddPhoto)

    @Test
    fun addPhotoWithoutCameraPermissionAsksForItAndOpensThePhotoPicker() {
        // Without CAMERA granted, the picker asks for it and at once opens the system image
        // picker, with no dialog.
        addPhoto.performClick()
        assertArrayEquals(arrayOf(CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions)
        assertEquals(MediaStore.ACTION_PICK_IMAGES, shadowOf(activity).nextStartedActivityForResult.intent.action)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun addPhotoWithCameraPermissionOffersTakePhotoAndGallery() {
        // Granting CAMERA first makes the picker offer a dialog instead.
        shadowOf(activity.application).grantPermissions(CAMERA)
        addPhoto.performClick()
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("Add photo", dialog.title)
        // Item 0 starts the camera intent with request code 1, and item 1 opens the image picker.
        dialog.clickOnItem(0)
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE to 1, camera.intent.action to camera.requestCode)
        addPhoto.performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertEquals(MediaStore.ACTION_PICK_IMAGES, shadowOf(activity).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun refreshTokenGivesUpAfterThreeRetriesAndSaveTokenKeepsTheRawTokenOnlyForFcm() {
        // Pointing the base URL at a missing path makes every token fetch fail with an HTTP error.
        AppConstants.BASE_API_URL = server.url + "/missing"
        val viewModel = RefreshTokenViewModel(AuthRepository())
        viewModel.refreshToken(activity)
        // This waits for MainActivity's failure log, which the refresh reaches only once it stops
        // retrying.
        await { ShadowLog.getLogsForTag("MainActivity").find { it.msg == "Token refresh failed" } }
        // Exactly three retries must be recorded before the failure is reported.
        assertEquals(3, viewModel.getRetryCount())
        viewModel.saveToken("raw")
        // Without isFcm, saveToken stores an encoded form in the storefront token and not the raw
        // text.
        assertEquals("cmF3", AppConstants.SHOPIFY_STOREFRONT_ACCESSTOKEN)
        // The raw token is written to TOKEN_TEXT only when isFcm is true.
        assertNull(Preferences.get("TOKEN_TEXT"))
        viewModel.saveToken("raw", isFcm = true)
        assertEquals("raw", Preferences.get("TOKEN_TEXT"))
    }

    @Test
    fun updateCartHeightSetsTheLayoutParamsOnTheMainThread() {
        val cart = CartListView(activity)
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300)
        // updateCartHeight is called inside runBlocking on a plain thread, so the test expects it
        // to reach the main thread by itself.
        val worker = thread { runBlocking { updateCartHeight(cart, params) } }
        // This waits until the worker thread has finished.
        await { Unit.takeUnless { worker.isAlive } }
        // assertSame checks that the very params object was applied to the view.
        assertSame(params, cart.layoutParams)
    }
}
