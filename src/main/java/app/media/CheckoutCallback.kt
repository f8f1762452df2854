/*
 * Handles the response to a checkout request. On success it opens BrowserActivity with the
 * response's URL, a checkout flag and a translated screen title, then logs the given payload at
 * INFO to the API tracker. On failure it writes the error text into that payload and logs it at
 * ERROR.
 */
package app.media

import android.content.Context
import android.content.Intent
import app.analytics.LogLevel
import app.tracking.TrackerType
import cf.ResponseCallback
import com.vajro.model.Constants
import com.vajro.robin.activity.BrowserActivity
import df.TranslationUtil
import org.json.JSONException
import org.json.JSONObject
import uk.niyis.R
import vc.CheckoutTranslationKeys

class CheckoutCallback(
    private val context: Context,
    private val category: String,
    private val action: String,
    private val payload: JSONObject
) : ResponseCallback<JSONObject> {
    override fun onSuccess(obj: JSONObject?) {
        val intent = Intent(context, BrowserActivity::class.java)
        try {
            // A null response does nothing: no activity is started and nothing is logged.
            obj?.let {
                // Without a "data" key the intent carries no "url" extra. If "data" holds no
                // "url", the extra is an empty string.
                if (obj.has("data")) intent.putExtra(
                    "url",
                    obj.getJSONObject("data").optString("url", Constants.EMPTY_STRING)
                )
                intent.putExtra("isOcc", true)
                intent.putExtra(
                    "screenName",
                    TranslationUtil.fetchTranslation(
                        CheckoutTranslationKeys.checkoutButtonTitle,
                        context.resources.getString(R.string.checkout_button_title)
                    )
                )
                AnalyticsLogger.logEvent(
                    category,
                    action,
                    payload,
                    LogLevel.INFO,
                    TrackerType.API_TRACKER
                )
                // If "data" is not a JSON object, getJSONObject throws before this point, so
                // neither the log nor the launch happens.
                context.startActivity(intent)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun onError(errorMessage: String) {
        // This changes the payload object passed to the constructor and overwrites any earlier
        // "message" key.
        payload.put("message", errorMessage)
        AnalyticsLogger.logEvent(
            category,
            action,
            payload,
            LogLevel.ERROR,
            TrackerType.API_TRACKER
        )
    }
}
