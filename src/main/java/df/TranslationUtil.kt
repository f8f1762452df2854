package df

import app.storage.Preferences

object TranslationUtil {
    /** The translation stored under [key], else [default]. */
    fun fetchTranslation(key: String, default: String?): String = Preferences.get(key) ?: default ?: ""
}
