/*
 * Stores strings in the private app preferences file. init must run before put or get, or the
 * lateinit field throws. Putting null removes the key.
 */
package app.storage

import android.content.Context
import android.content.SharedPreferences

/** Key-value store over SharedPreferences; app.App hands it its context. */
object Preferences {
    private lateinit var preferences: SharedPreferences

    fun init(context: Context) {
        preferences = context.getSharedPreferences("app", Context.MODE_PRIVATE)
    }

    fun put(key: String, value: String?) {
        preferences.edit().putString(key, value).apply()
    }

    fun get(key: String): String? = preferences.getString(key, null)
}
