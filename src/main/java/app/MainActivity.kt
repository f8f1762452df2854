/*
 * Creates the three view models over new repositories and wires the photo button to an ImagePicker
 * that reports back through this activity. The send button posts the form as a push notification
 * once the app view model accepts it. At start, onCreate asks for a token refresh that reports to
 * this activity, then configures Intercom from the stored platform and email. The inAppPush,
 * razorpay and shopFlo objects are public so that callers of the view models, the tests among
 * them, can pass them in. Every outcome ends as a long toast, a log line or a started
 * BrowserActivity.
 */
package app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.CheckBox
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import app.analytics.CartSource
import app.media.CheckoutCallback
import app.media.ImagePicker
import app.media.PickerFallback
import app.media.PickerListener
import app.repository.AuthRepository
import app.repository.PaymentRepository
import app.repository.StoreRepository
import app.request.PushNotificationRequest
import app.storage.Preferences
import app.viewmodel.AppViewModel
import app.viewmodel.CheckoutViewModel
import app.viewmodel.InAppPushResponse
import app.viewmodel.RazorpayCallback
import app.viewmodel.RefreshTokenCallback
import app.viewmodel.RefreshTokenViewModel
import app.viewmodel.ShopFloCallback
import com.google.android.material.textfield.TextInputEditText
import com.vajro.robin.activity.BrowserActivity
import com.vajro.robin.kotlin.data.model.response.PushNotificationResponse
import com.vajro.robin.kotlin.data.model.response.RazorpayResponse
import org.json.JSONObject
import uk.niyis.R

/** The launcher: the push notification form, and the callbacks of the view models' jobs. */
class MainActivity : ComponentActivity(), RefreshTokenCallback, PickerListener, PickerFallback {
    /**
     * These three are public and set in onCreate, so the tests read them from the started
     * activity; reading one before onCreate throws, as lateinit properties do.
     */
    lateinit var appViewModel: AppViewModel
    lateinit var checkoutViewModel: CheckoutViewModel
    lateinit var refreshTokenViewModel: RefreshTokenViewModel
    /**
     * This is registered while the activity is constructed, because the Activity Result API needs
     * launchers registered before the activity is started.
     */
    private val photoPicker = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        appViewModel = AppViewModel(StoreRepository())
        checkoutViewModel = CheckoutViewModel(PaymentRepository())
        refreshTokenViewModel = RefreshTokenViewModel(AuthRepository())
        // The picker calls back into this activity through both PickerListener and PickerFallback,
        // which are implemented at the end of the class.
        val imagePicker = ImagePicker(this).apply {
            setListener(this@MainActivity)
            setFallback(this@MainActivity)
        }
        val title = ActivityCompat.requireViewById<TextInputEditText>(this, R.id.etTitle)
        val message = ActivityCompat.requireViewById<TextInputEditText>(this, R.id.etMessage)
        val android = ActivityCompat.requireViewById<CheckBox>(this, R.id.cbAndroid)
        val ios = ActivityCompat.requireViewById<CheckBox>(this, R.id.cbIos)
        ActivityCompat.requireViewById<Button>(this, R.id.btnSend).setOnClickListener {
            // The view model gets the fields themselves, not only their text, so it can set an
            // error on an empty one; the request is built only when it returns true.
            if (appViewModel.validateNotificationForm(title, message, android.isChecked, ios.isChecked, this)) {
                val request = PushNotificationRequest(
                    title.text.toString(), message.text.toString(), android.isChecked, ios.isChecked
                )
                // The first lambda gets the server's response and the trailing one the Throwable,
                // and each shows its text as a toast; the tests expect text such as Notification
                // 3: sent.
                appViewModel.sendPushNotification(request, { show("Notification ${it.id}: ${it.status}") }) {
                    show(it.message)
                }
            }
        }
        ActivityCompat.requireViewById<Button>(this, R.id.btnAddPhoto).setOnClickListener {
            // The launcher registered above is handed over; which screen opens depends on the
            // picker and the camera permission, as MediaTest shows.
            imagePicker.launchPicker(photoPicker)
        }
        // This activity is passed as the RefreshTokenCallback, so the outcome reaches only the log
        // lines in onSuccess and onFailure.
        refreshTokenViewModel.refreshToken(this)
        // These keys are the ones saveAppDetails writes. On a first run both are unset, so empty
        // strings are passed.
        appViewModel.configureIntercom(Preferences.get("APCP_ID") ?: "", Preferences.get("EMAIL") ?: "")
    }

    /**
     * Every callback in this activity shows its text through this one toast, at LENGTH_LONG.
     */
    private fun show(text: String?) = Toast.makeText(this, text, Toast.LENGTH_LONG).show()

    /**
     * RefreshTokenTask saves the token before it calls this, so only a log line is left to write
     * here.
     */
    override fun onSuccess() {
        Log.i("MainActivity", "Token refreshed")
    }

    /**
     * MediaTest waits for exactly this message under the MainActivity tag to know that the retries
     * are over.
     */
    override fun onFailure() {
        Log.w("MainActivity", "Token refresh failed")
    }

    /**
     * The title and message are joined by a newline. A null field appears as the word null, as a
     * string template renders it.
     */
    val inAppPush = object : InAppPushResponse {
        override fun onSuccess(response: PushNotificationResponse) = show("${response.title}\n${response.message}")
        override fun onError(error: Throwable) = show(error.message)
    }

    val razorpay = object : RazorpayCallback {
        override fun onSuccess(response: RazorpayResponse) {
            // The returned HTML is percent-encoded into a data URL, so BrowserActivity loads it
            // from the url extra without fetching a page.
            val page = "data:text/html," + Uri.encode(response.htmlContent)
            startActivity(Intent(this@MainActivity, BrowserActivity::class.java).putExtra("url", page))
        }

        override fun onError(error: Throwable) = show(error.message)
    }

    val shopFlo = object : ShopFloCallback {
        // This is a getter, so each access builds a new CheckoutCallback from the cart source, the
        // ShopFlo path and an empty JSONObject; CheckoutTest expects these logged as cart
        // /api/shop-flo-checkoutv2 {}.
        private val checkout
            get() = CheckoutCallback(this@MainActivity, CartSource.CART.value(), "/api/shop-flo-checkoutv2", JSONObject())

        override fun onSuccess(response: JSONObject?) = checkout.onSuccess(response)
        // A null error message becomes an empty string, because this onError takes a non-null
        // String.
        override fun onError(error: Throwable) = checkout.onError(error.message ?: "")
    }

    /**
     * Permission results for this request carry request code 2.
     */
    override fun onPermissionsRequired(permissions: Array<String>) =
        ActivityCompat.requestPermissions(this, permissions, 2)

    /**
     * The picker chooses the request code, and MediaTest expects 1 for the camera intent.
     */
    override fun onIntentReady(requestCode: Int, intent: Intent) = startActivityForResult(intent, requestCode)

    /**
     * This opens the system photo picker limited to images, through the launcher registered in the
     * field above.
     */
    override fun onFallback() =
        photoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
}
