/*
 * The push form's title, message and target platforms, which StoreRepository posts as JSON.
 */
package app.request

data class PushNotificationRequest(
    val title: String,
    val message: String,
    val android: Boolean,
    val ios: Boolean
)
