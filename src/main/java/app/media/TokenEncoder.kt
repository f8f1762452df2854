package app.media

import android.util.Base64

class TokenEncoder {
    /** Base64 of the token's UTF-8 bytes; [urlSafe] picks the URL-safe alphabet. */
    fun encode(token: String, urlSafe: Boolean): String =
        Base64.encodeToString(token.toByteArray(), if (urlSafe) Base64.URL_SAFE or Base64.NO_WRAP else Base64.NO_WRAP)
}
