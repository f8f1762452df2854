// Stand-in for Intercom's Android SDK, which needs Intercom's cloud and its UI toolkit. It does no
// messaging: it keeps what the app tells it (the identified user, events, launcher visibility,
// push messages handled) so that a run can read it back.
package io.intercom.android.sdk

import io.intercom.android.sdk.identity.Registration

class Intercom private constructor() {
    enum class Visibility { VISIBLE, GONE }

    var registration: Registration? = null
        private set
    val events = mutableListOf<Pair<String, Map<String, Any?>>>()
    var launcherVisibility: Visibility? = null
        private set
    var pushMessagesHandled = 0
        private set

    fun registerIdentifiedUser(registration: Registration) {
        this.registration = registration
    }

    fun logEvent(name: String, metaData: Map<String, Any?>) {
        events.add(name to metaData)
    }

    fun setLauncherVisibility(visibility: Visibility) {
        launcherVisibility = visibility
    }

    fun handlePushMessage() {
        pushMessagesHandled++
    }

    companion object {
        private val client = Intercom()

        fun client(): Intercom = client
    }
}
