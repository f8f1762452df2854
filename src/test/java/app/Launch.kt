package app

import android.view.View
import android.widget.TextView
import com.vajro.model.AppConstants
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The host's part of the start: `mvn -q test -Dtest=Launch` opens the app and prints its screen. */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun start() {
        val activity = startApp()
        println("API stand-in: ${server.url}")
        val form = activity.requireViewById<View>(android.R.id.content).touchables
        form.forEach { println("${it.javaClass.simpleName}: ${(it as TextView).text.ifEmpty { it.hint }}") }
        println("Token: " + await { AppConstants.SHOPIFY_STOREFRONT_ACCESSTOKEN.ifEmpty { null } })
    }
}
