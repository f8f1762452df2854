package com.vajro.model

class User(val name: String, val phoneNumber: String, val email: String) {
    companion object {
        /** The signed-in user, or null when nobody is signed in. */
        var signedIn: User? = null

        fun getCurrentUser(): User? = signedIn
    }
}
