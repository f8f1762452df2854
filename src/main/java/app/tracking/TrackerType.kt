/*
 * Each constant's name is the log tag that AnalyticsLogger writes its lines under.
 */
package app.tracking

enum class TrackerType {
    API_TRACKER,
    ERROR_TRACKER
}
