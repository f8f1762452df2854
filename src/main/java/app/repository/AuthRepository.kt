/*
 * Fetches a token for this app id and reads the token field of the JSON reply; a missing field
 * fails inside the parse and so reaches onError.
 */
package app.repository

import com.google.gson.JsonObject
import com.vajro.model.AppConstants

class AuthRepository {
    fun fetchToken() = get(url("/v1/token", "app_id" to AppConstants.APP_ID)) {
        gson.fromJson(it, JsonObject::class.java).get("token").asString
    }
}
