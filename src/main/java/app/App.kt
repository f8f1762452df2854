/*
 * Hands the application context to appManager and opens Preferences at process start, before any
 * activity runs.
 */
package app

import android.app.Application
import app.storage.Preferences
import com.vajro.robin.kotlin.appManager

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        appManager.context = this
        Preferences.init(this)
    }
}
