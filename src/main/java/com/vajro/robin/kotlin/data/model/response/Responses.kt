/*
 * Gson maps backend replies onto these classes. Every field has a default, so the classes get a
 * no-argument constructor. A key missing from the JSON then keeps its default of null or false.
 */
package com.vajro.robin.kotlin.data.model.response

/**
 * links defaults to an empty Links, so when the key is absent, links.android can be read without a
 * null check on links.
 */
data class AppDetails(
    val appid: String? = null,
    val name: String? = null,
    val code: String? = null,
    val customer_name: String? = null,
    val desc: String? = null,
    val email: String? = null,
    val logo: String? = null,
    val platform: String? = null,
    val website: String? = null,
    val links: Links = Links()
)

data class Links(val android: String? = null)

data class ForceUpdateResponse(val forceUpdate: Boolean = false, val latestVersion: String? = null)

/** A push notification as the server holds it: its id, status, title and message. */
data class PushNotificationResponse(
    val id: String? = null,
    val status: String? = null,
    val title: String? = null,
    val message: String? = null
)

data class RazorpayResponse(val status: String? = null, val htmlContent: String? = null)
