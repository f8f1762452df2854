/*
 * A flag is on only when its preference holds exactly the string true.
 */
package app.config

import app.storage.Preferences

object FeatureFlags {
    fun isEnabled(name: String): Boolean = Preferences.get(name) == "true"
}
