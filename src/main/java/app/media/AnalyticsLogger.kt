package app.media

import android.util.Log
import app.analytics.LogLevel
import app.tracking.TrackerType
import org.json.JSONObject

/** Writes each analytics event as one line of the Android log, at the level it is given. */
object AnalyticsLogger {
    fun logEvent(category: String, action: String, payload: JSONObject, level: LogLevel, tracker: TrackerType) {
        Log.println(level.priority, tracker.name, "$category $action $payload")
    }

    fun logError(source: String, action: String, exception: Exception) {
        Log.e(TrackerType.ERROR_TRACKER.name, "$source $action", exception)
    }
}
