/*
 * Result interfaces that MainActivity implements for the view models' jobs. Three of them carry
 * the parsed response or the Throwable, while RefreshTokenCallback reports only success or
 * failure.
 */
package app.viewmodel

import com.vajro.robin.kotlin.data.model.response.PushNotificationResponse
import com.vajro.robin.kotlin.data.model.response.RazorpayResponse
import org.json.JSONObject

interface InAppPushResponse {
    fun onSuccess(response: PushNotificationResponse)
    fun onError(error: Throwable)
}

interface RazorpayCallback {
    fun onSuccess(response: RazorpayResponse)
    fun onError(error: Throwable)
}

interface ShopFloCallback {
    fun onSuccess(response: JSONObject?)
    fun onError(error: Throwable)
}

interface RefreshTokenCallback {
    fun onSuccess()
    fun onFailure()
}
