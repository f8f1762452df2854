// Stand-in for Intercom's Registration: the identity that Intercom.registerIdentifiedUser takes.
package io.intercom.android.sdk.identity

class Registration private constructor() {
    var email: String? = null
        private set

    fun withEmail(email: String): Registration = apply { this.email = email }

    companion object {
        fun create() = Registration()
    }
}
