package com.vajro.robin.kotlin

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log

/**
 * App-wide state: connectivity, the current token and exception logging. Its context is set by
 * app.App.
 */
class AppManager {
    lateinit var context: Context
    var token: String? = null

    val isConnected: Boolean
        get() = context.getSystemService(ConnectivityManager::class.java)?.activeNetwork != null

    fun logException(exception: Exception, handled: Boolean) {
        Log.e("AppManager", "Exception (handled: $handled)", exception)
    }
}

val appManager = AppManager()
