// Stand-in for the push service's client (Google-only): hands out the token it was given.
package com.google.firebase.messaging

import java.io.IOException

class FirebaseMessaging(val token: String?) {
    /**
     * Gives back the token passed to the constructor, where FirebaseMessaging gets its token from
     * the Firebase service.
     */
    fun a(): String = token ?: throw IOException("No token")
}
