package app

import android.os.Looper
import backend.ApiServer
import com.vajro.model.AppConstants
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

val server: ApiServer by lazy { ApiServer().start() }

/** Starts the launcher activity as the host does, against the API stand-in. */
fun startApp(): MainActivity {
    AppConstants.BASE_API_URL = server.url
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

/** Idles the main looper, where HTTP callbacks arrive from other threads, until [value] is there. */
fun <T> await(value: () -> T?): T {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        value()?.let { return it }
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(5)
    }
}
