/*
 * Wraps store repository calls for app lookup, force-update checks, previews and push
 * notifications, and also sets up Intercom, saves an app's details to Preferences and validates
 * the push notification form. Every network method first checks appManager.isConnected. When
 * offline, it calls its error handler at once with a Throwable reading NO INTERNET CONNECTION and
 * makes no request. When online, it subscribes to the repository result, sending the first
 * subscribe lambda to the error handler and the second to the success handler, so results reach
 * the caller only through these callbacks.
 */
package app.viewmodel

import android.annotation.SuppressLint
import android.content.Context
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import app.config.FeatureFlags
import app.repository.StoreRepository
import app.request.PushNotificationRequest
import app.storage.Preferences
import com.google.android.material.textfield.TextInputEditText
import com.vajro.model.AppConstants
import com.vajro.robin.kotlin.appManager
import com.vajro.robin.kotlin.data.model.response.AppDetails
import com.vajro.robin.kotlin.data.model.response.ForceUpdateResponse
import com.vajro.robin.kotlin.data.model.response.PushNotificationResponse
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.identity.Registration
import okhttp3.ResponseBody
import uk.niyis.R
import java.util.Locale

class AppViewModel(private val repository: StoreRepository) : ViewModel() {

    /**
     * Looks up apps matching query; on success the LiveData is stored in results and also passed
     * to successBlock.
     */
    fun loadApps(
        query: String,
        successBlock: (LiveData<List<AppDetails>>) -> Unit,
        errorBlock: (Throwable) -> Unit
    ) {
        if (appManager.isConnected) {
            repository.fetchAppsByQuery(query)
                .subscribe({ errorBlock(it) }) {
                    results = it
                    successBlock(it)
                }
        } else {
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }

    /**
     * Holds the LiveData from the latest successful loadApps and stays null until one succeeds.
     */
    private var results: LiveData<List<AppDetails>>? = null

    fun checkForceUpdate(
        onForceUpdateResponse: (ForceUpdateResponse) -> Unit,
        errorBlock: (Throwable) -> Unit
    ) {
        if (appManager.isConnected) {
            repository.fetchForceUpdate()
                .subscribe({ errorBlock(it) },
                    { onForceUpdateResponse(it) })
        } else {
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }

    }

    /**
     * Uses the same offline check and routing as the other calls, but both outcomes go to the one
     * InAppPushResponse object, through onError and onSuccess.
     */
    fun sendInAppPushNotification(inAppPushNotificationResponse: InAppPushResponse) {
        if (appManager.isConnected) {
            repository.fetchInAppPush()
                .subscribe(
                    { inAppPushNotificationResponse.onError(it) },
                    { inAppPushNotificationResponse.onSuccess(it) }
                )
        } else {
            inAppPushNotificationResponse.onError(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun loadPreview(
        query: String,
        successBlock: (ResponseBody) -> Unit,
        errorBlock: (Throwable) -> Unit
    ) {
        if (appManager.isConnected) {
            repository.fetchPreview(query).subscribe(
                { errorBlock(it) },
                { successBlock(it) }
            )
        } else {
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun sendPushNotification(
        pushNotification: PushNotificationRequest,
        pushNotificationSuccess: (PushNotificationResponse) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {

        if (appManager.isConnected) {
            repository.sendPushNotification(pushNotification).subscribe(
                { onErrorReturn(it) },
                { pushNotificationSuccess(it) }
            )
        } else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }



    /**
     * Does nothing while the developer_mode_enabled flag is on. Otherwise the platform is compared
     * case-insensitively, so Shopify or SHOPIFY registers the user by email, logs a Preview Seen
     * event and shows the launcher, while any other platform hides the launcher.
     */
    @SuppressLint("DefaultLocale")
    fun configureIntercom(platform: String, email: String) {
        try {
            if (!FeatureFlags.isEnabled("developer_mode_enabled")) {
                if (platform.lowercase(Locale.ROOT) == "shopify") {
                    val registration = Registration.create().withEmail(email)
                    Intercom.client().registerIdentifiedUser(registration)
                    // The event log has its own try, so a failure here is logged and the launcher
                    // is still shown and handlePushMessage still runs.
                    try {
                        val attributes = mapOf(
                            "os" to "android",
                            "platform" to AppConstants.STORE_PLATFORM,
                            "appid" to AppConstants.APP_ID
                        )
                        Intercom.client()
                            .logEvent("Preview Seen", attributes)
                    } catch (exception: Exception) {
                        appManager.logException(exception, true)
                        exception.printStackTrace()
                    }
                    Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE)
                    Intercom.client().handlePushMessage()
                } else {
                    Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE)
                }
            }
        } catch (exception: Exception) {
            // Any exception from the Intercom calls is reported through appManager.logException
            // and swallowed, so the caller never sees it.
            appManager.logException(exception, true)
            exception.printStackTrace()
        }
    }

    /**
     * Writes ten fields of the chosen app to Preferences, one key each; the platform value goes
     * under the APCP_ID key, and the Android store link comes from client.links.
     */
    fun saveAppDetails(client: AppDetails) {
        Preferences.put("APP ID", client.appid)
        Preferences.put("APP NAME", client.name)
        Preferences.put("CODE", client.code)
        Preferences.put("CUSTOMER NAME", client.customer_name)
        Preferences.put("DESC", client.desc)
        Preferences.put("EMAIL", client.email)
        Preferences.put("LOGO", client.logo)
        Preferences.put("APCP_ID", client.platform)
        Preferences.put("WEBSITE", client.website)
        Preferences.put("PLAY STORE LINK", client.links.android)
    }

    /**
     * Checks title, message and platform choice in that order and stops at the first failure, so
     * at most one error is shown. For example, a title of Sale with an empty message focuses the
     * message field, sets its error and returns false without checking the platform flags.
     */
    fun validateNotificationForm(
        etTitle: TextInputEditText,
        etMessage: TextInputEditText,
        isAndroid: Boolean,
        isIos: Boolean,
        context: Context
    ): Boolean {
        when {
            // isEmpty does not trim, so a title made only of spaces passes.
            etTitle.text.toString().isEmpty() -> {
                etTitle.requestFocus()
                etTitle.error = context.getString(R.string.error_enter_title)
                return false
            }

            etMessage.text.toString().isEmpty() -> {
                etMessage.requestFocus()
                etMessage.error = context.getString(R.string.error_enter_message)
                return false
            }

            // At least one platform must be chosen; this failure is shown in a Toast, not on a
            // field.
            !isAndroid && !isIos -> {
                Toast.makeText(context,"Please select which platform to send notification?", Toast.LENGTH_LONG).show()
                return false
            }

            else -> {
                return true
            }
        }

    }
}
