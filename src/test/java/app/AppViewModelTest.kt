/*
 * Drives AppViewModel under Robolectric through a MainActivity started by startApp, against the
 * backend reached through server. Each test reads the view model from the activity and uses await
 * to wait for results posted back after a network call. The tests cover Intercom setup, stored app
 * details, app search, force update and previews. They also cover the push form's checks and
 * sending, and the offline path, where every call must fail with the same message.
 */
package app

import android.net.ConnectivityManager
import android.widget.Button
import android.widget.CheckBox
import app.storage.Preferences
import app.viewmodel.ShopFloCallback
import com.google.android.material.textfield.TextInputEditText
import com.vajro.model.AppConstants
import com.vajro.model.Order
import com.vajro.robin.kotlin.data.model.response.AppDetails
import com.vajro.robin.kotlin.data.model.response.ForceUpdateResponse
import com.vajro.robin.kotlin.data.model.response.Links
import io.intercom.android.sdk.Intercom
import okhttp3.ResponseBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import uk.niyis.R
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class AppViewModelTest {
    /**
     * Starting the app also begins the token refresh and the Intercom setup from onCreate, so each
     * test starts with those under way.
     */
    private val activity = startApp()
    private val viewModel = activity.appViewModel
    /**
     * The arguments follow AppDetails' parameter order, so the platform is SHOPIFY and
     * links.android is the Play link that the save test checks.
     */
    private val details = AppDetails(
        "101", "Niyis Fashion", "niyis", "Niyis Ltd", "Fashion", "owner@niyis.example", "logo.png", "SHOPIFY",
        "https://niyis.example", Links("https://play.example/niyis")
    )

    @Test
    fun startConfiguresIntercomFromStoredDetailsAndSavesAFetchedToken() {
        // The token is cleared here so that the await below waits for a token stored after this
        // point.
        AppConstants.SHOPIFY_STOREFRONT_ACCESSTOKEN = ""
        viewModel.saveAppDetails(details)
        // On a second start, onCreate reads the APCP_ID and EMAIL just saved and passes them to
        // configureIntercom.
        startApp()
        assertEquals("owner@niyis.example", Intercom.client().registration?.email)
        assertEquals(Intercom.Visibility.VISIBLE, Intercom.client().launcherVisibility)
        val token = await { AppConstants.SHOPIFY_STOREFRONT_ACCESSTOKEN.ifEmpty { null } }
        // The stored token is Base64, and decoded it must be exactly 36 characters long.
        assertEquals(36, String(Base64.getDecoder().decode(token)).length)
    }

    @Test
    fun saveAppDetailsStoresEachFieldUnderItsKey() {
        viewModel.saveAppDetails(details)
        // The keys are these literal strings, spaces included; MainActivity reads APCP_ID and
        // EMAIL back.
        assertEquals("SHOPIFY", Preferences.get("APCP_ID"))
        assertEquals("owner@niyis.example", Preferences.get("EMAIL"))
        assertEquals("Niyis Ltd", Preferences.get("CUSTOMER NAME"))
        assertEquals("https://play.example/niyis", Preferences.get("PLAY STORE LINK"))
    }

    @Test
    fun loadAppsHandsBackTheAppsThatMatch() {
        var apps: List<AppDetails>? = null
        // it is the LiveData, so its value is taken; the error block rethrows, so that a failed
        // call surfaces in the test.
        viewModel.loadApps("KIDS", { apps = it.value }) { throw it }
        // The query KIDS must match exactly one app, Niyis Kids.
        assertEquals(listOf("Niyis Kids"), await { apps }.map { it.name })
    }

    @Test
    fun checkForceUpdateComparesTheAppVersion() {
        var response: ForceUpdateResponse? = null
        viewModel.checkForceUpdate({ response = it }) { throw it }
        // ForceUpdateResponse is a data class, so equals compares both fields.
        assertEquals(ForceUpdateResponse(true, "1.1"), await { response })
    }

    @Test
    fun loadPreviewHandsBackTheBodyAndAnHttpErrorToTheErrorBlock() {
        var body: ResponseBody? = null
        viewModel.loadPreview("niyis", { body = it }) { throw it }
        // string() reads the body that fetchPreview wrapped from the response text.
        assertEquals("<h1>Niyis Fashion</h1><p>Niyis Fashion on the go</p>", await { body }.string())
        var error: Throwable? = null
        // An unknown code must arrive as an error whose message starts with HTTP 404, the form
        // that ApiCall gives a failed status.
        viewModel.loadPreview("nobody", { }) { error = it }
        assertTrue(await { error }.message!!.startsWith("HTTP 404"))
    }

    @Test
    fun pushFormShowsOneErrorAtATimeThenSendsAndInAppPushShowsIt() {
        val title = activity.requireViewById<TextInputEditText>(R.id.etTitle)
        val message = activity.requireViewById<TextInputEditText>(R.id.etMessage)
        val send = activity.requireViewById<Button>(R.id.btnSend)
        // With both fields empty the title error comes first, and each later click fixes one field
        // and exposes the next check.
        send.performClick()
        assertEquals("Please enter a title", title.error)
        title.setText("Sale")
        send.performClick()
        assertEquals("Please enter a message", message.error)
        message.setText("Half price today")
        send.performClick()
        // When no platform is ticked, the form shows a toast and not a field error.
        assertEquals("Please select which platform to send notification?", ShadowToast.getTextOfLatestToast())
        activity.requireViewById<CheckBox>(R.id.cbAndroid).isChecked = true
        send.performClick()
        // takeIf skips the earlier validation toast, which starts with P, and waits for the one
        // that starts with N.
        val shown = await { ShadowToast.getTextOfLatestToast().takeIf { it.startsWith("N") } }
        // The id must equal the number of notifications the server holds after this send, and the
        // status must be sent.
        assertEquals("Notification ${server.notifications.size}: sent", shown)
        // Subtracting a set of keys from the map drops id, status and message, which leaves the
        // title and the two platform flags to compare.
        assertEquals(mapOf("title" to "Sale", "android" to true, "ios" to false), server.notifications.last() - setOf("id", "status", "message"))
        // The activity's inAppPush callback is reused, and its toast joins the title and message
        // with a newline.
        viewModel.sendInAppPushNotification(activity.inAppPush)
        assertEquals("Sale\nHalf price today", await { ShadowToast.getTextOfLatestToast().takeIf { it.startsWith("S") } })
    }

    @Test
    fun configureIntercomRegistersOnlyShopifyAndLeavesDeveloperModeAlone() {
        // A platform other than Shopify leaves the launcher hidden.
        viewModel.configureIntercom("woocommerce", "a@b.example")
        assertEquals(Intercom.Visibility.GONE, Intercom.client().launcherVisibility)
        // Shopify here and SHOPIFY in the first test both register the email, and a Preview Seen
        // event is logged.
        viewModel.configureIntercom("Shopify", "a@b.example")
        assertEquals("a@b.example", Intercom.client().registration?.email)
        assertEquals("Preview Seen", Intercom.client().events.last().first)
        assertEquals(Intercom.Visibility.VISIBLE, Intercom.client().launcherVisibility)
        // Once developer_mode_enabled is stored as true, even a platform other than Shopify keeps
        // the launcher visible.
        Preferences.put("developer_mode_enabled", "true")
        viewModel.configureIntercom("woocommerce", "c@d.example")
        assertEquals(Intercom.Visibility.VISIBLE, Intercom.client().launcherVisibility)
    }

    @Test
    fun offlineEveryCallReportsNoInternetAndRazorpayStaysSilent() {
        // The default network is switched off in Robolectric's connectivity shadow before any call
        // is made.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setDefaultNetworkActive(false)
        val errors = mutableListOf<String?>()
        viewModel.loadApps("a", { }) { errors.add(it.message) }
        viewModel.checkForceUpdate({ }) { errors.add(it.message) }
        viewModel.loadPreview("a", { }) { errors.add(it.message) }
        viewModel.sendPushNotification(app.request.PushNotificationRequest("t", "m", true, false), { }) { errors.add(it.message) }
        // The in-app push error goes to a toast, so the latest toast text is read at once and
        // added as the fifth entry.
        viewModel.sendInAppPushNotification(activity.inAppPush)
        errors.add(ShadowToast.getTextOfLatestToast())
        // An order with no lines is enough here, as no request should go out.
        val order = Order("c1", "10", emptyList())
        activity.checkoutViewModel.checkoutShopFlo(order, false, object : ShopFloCallback {
            override fun onSuccess(response: JSONObject?) = throw AssertionError()
            override fun onError(error: Throwable) { errors.add(error.message) }
        })
        // Razorpay gets the activity's callback but must add no entry and start no activity, which
        // the last assert checks.
        activity.checkoutViewModel.checkoutRazorpay(order, false, activity.razorpay)
        await { Unit }
        // There must be six identical messages: four view model errors, the in-app push toast and
        // the ShopFlo error.
        assertEquals(List(6) { "NO INTERNET CONNECTION" }, errors)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
