/*
 * Fetches a new auth token through AuthRepository, allowing a fetch only while a retry counter is
 * below 3, and stores new tokens in encoded form.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import app.media.TokenEncoder
import app.media.launch
import app.repository.AuthRepository
import app.storage.Preferences
import com.vajro.model.AppConstants
import com.vajro.robin.kotlin.appManager

class RefreshTokenViewModel(private val repository: AuthRepository) : ViewModel() {

    private var retryCount = 0

    /**
     * refreshToken reads retryCount but never changes it; the counter changes only through
     * setRetryCount.
     */
    fun refreshToken(refreshTokenInterface: RefreshTokenCallback) {
        if (retryCount < 3) {
            repository.fetchToken().launch(task = RefreshTokenTask(refreshTokenInterface, this))
        } else {
            refreshTokenInterface.onFailure()
        }
    }

    /**
     * The encoded token replaces the storefront token and appManager.token is cleared; the raw
     * token is kept in Preferences only when isFcm is true.
     */
    fun saveToken(token: String, isFcm: Boolean = false) {
        val savedToken = TokenEncoder().encode(token, false)
        appManager.token = null
        AppConstants.SHOPIFY_STOREFRONT_ACCESSTOKEN = savedToken
        if (isFcm) {
            Preferences.put("TOKEN_TEXT", token)
        }
    }

    fun getRetryCount(): Int = retryCount

    fun setRetryCount(count: Int) {
        retryCount = count
    }
}
