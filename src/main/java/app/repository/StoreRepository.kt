/*
 * Builds the store's ApiCalls: app search, the force-update check, in-app push, the preview page
 * and sending a push. The request is built when a method is called, but nothing is sent until the
 * ApiCall is subscribed. Each parse lambda runs on the network thread.
 */
package app.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.request.PushNotificationRequest
import com.vajro.model.AppConstants
import com.vajro.robin.kotlin.appManager
import com.vajro.robin.kotlin.data.model.response.AppDetails
import com.vajro.robin.kotlin.data.model.response.ForceUpdateResponse
import com.vajro.robin.kotlin.data.model.response.PushNotificationResponse
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody

class StoreRepository {

    fun fetchAppsByQuery(query: String) = get(url("/v1/apps", "query" to query)) {
        // The parsed array becomes a list, held as the value of a new MutableLiveData and exposed
        // as a read-only LiveData.
        MutableLiveData(gson.fromJson(it, Array<AppDetails>::class.java).toList()) as LiveData<List<AppDetails>>
    }

    fun fetchForceUpdate(): ApiCall<ForceUpdateResponse> {
        val context = appManager.context
        // The installed versionName is sent, or an empty string if it has none; AppViewModelTest
        // expects forceUpdate true with latest version 1.1 for the test build.
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        return get(url("/v1/force-update", "app_id" to AppConstants.APP_ID, "version" to version)) {
            gson.fromJson(it, ForceUpdateResponse::class.java)
        }
    }

    fun fetchInAppPush() = get(url("/v1/push/in-app", "app_id" to AppConstants.APP_ID)) {
        gson.fromJson(it, PushNotificationResponse::class.java)
    }

    fun fetchPreview(query: String): ApiCall<ResponseBody> =
        get(url("/v1/preview", "code" to query)) { it.toResponseBody() }

    fun sendPushNotification(request: PushNotificationRequest) =
        post(url("/v1/push", "app_id" to AppConstants.APP_ID), request) {
            gson.fromJson(it, PushNotificationResponse::class.java)
        }
}
