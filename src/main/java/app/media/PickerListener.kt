/*
 * Lets the image picker hand permission requests, ready intents and its fallback back to the host.
 */
package app.media

import android.content.Intent

interface PickerListener {
    fun onPermissionsRequired(permissions: Array<String>)
    fun onIntentReady(requestCode: Int, intent: Intent)
}

interface PickerFallback {
    fun onFallback()
}
