/*
 * Runs both checkout paths through the activity's callbacks under Robolectric. Each test checks
 * the request sent, the API_TRACKER log lines and the BrowserActivity intent that opens the
 * result. The last test feeds CheckoutCallback data that has no usable url and then an error, to
 * pin what it logs and what it starts.
 */
package app

import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebView
import app.media.CheckoutCallback
import com.vajro.model.Order
import com.vajro.model.OrderedItem
import com.vajro.model.User
import com.vajro.robin.activity.BrowserActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CheckoutTest {
    private val activity = startApp()

    /**
     * Collects the messages logged under the API_TRACKER tag, which is the tracker name that
     * AnalyticsLogger uses as its tag.
     */
    private fun apiLog() = ShadowLog.getLogsForTag("API_TRACKER").map { it.msg }

    @Test
    fun razorpaySendsTheOrderLogsItAndOpensTheReturnedPage() {
        // The signed-in user's email must appear in the logged Razorpay request.
        User.signedIn = User("Ada", "+91 90000 00000", "ada@example.com")
        // One line of two shirts at 90.00 each; the total 180.00 must come back in the page with
        // INR, the default isoCurrencyCode.
        val order = Order("c7", "180.00", listOf(OrderedItem("Shirt", "v1", "90.00", 2, 0, "shirt.png", 100f)))
        // With true here, the log line is expected to start with product_detail and not with cart.
        activity.checkoutViewModel.checkoutRazorpay(order, true, activity.razorpay)
        val page = await { shadowOf(activity).nextStartedActivity }
        assertEquals(BrowserActivity::class.java.name, page.component?.className)
        assertEquals(
            "data:text/html,<html><body><h1>Pay 180.00 INR</h1><ul><li>Shirt x 2 at 90.00</li></ul></body></html>",
            Uri.decode(page.getStringExtra("url"))
        )
        // single fails unless exactly one API_TRACKER line was written.
        val log = apiLog().single()
        // The log text is passed as the assertion message, so a failure prints the line.
        assertTrue(log, log.startsWith("product_detail ${server.url}/v1/razorpay/checkout? ") && "ada@example.com" in log)
    }

    @Test
    fun shopFloSendsPaidAndFreeLinesAndOpensTheCheckoutPage() {
        // The quantities include free units: Shirt 3 with 1 free, Cap 2 with both free, and Sock 1
        // with none free.
        val order = Order(
            "c9", "0", listOf(
                OrderedItem("Shirt", "v1", "80", 3, 1, "s.png", 100f),
                OrderedItem("Cap", "v2", "50", 2, 2, "c.png", 50f),
                OrderedItem("Sock", "v3", "8", 1, 0, "k.png", 10f)
            )
        )
        activity.checkoutViewModel.checkoutShopFlo(order, false, activity.shopFlo)
        val page = await { shadowOf(activity).nextStartedActivity }
        assertEquals("${server.url}/checkout/c9", page.getStringExtra("url"))
        assertTrue(page.getBooleanExtra("isOcc", false))
        // The first two lines are unpacked: the request that was sent, then the page opened by the
        // shopFlo callback.
        val (sent, opened) = apiLog()
        assertEquals("cart /api/shop-flo-checkoutv2 {}", opened)
        // The sent line holds a JSON object whose requestBody is itself a JSON string, so it is
        // parsed twice.
        val request = JSONObject(JSONObject(sent.substringAfter("checkoutv2 ")).getString("requestBody"))
        val lines = request.getJSONArray("line_items").let { items ->
            (0 until items.length()).map { items.getJSONObject(it) }.map {
                val discounts = it.getJSONObject("linePrice").optJSONArray("discounts")
                "${it["name"]} ${it["quantity"]} ${discounts?.getJSONObject(0)?.get("amount")}"
            }
        }
        // Each free unit becomes its own line of quantity 1, discounted by the full unit price, as
        // in Shirt 1 100.0 and the two Cap lines. The paid units form one line discounted by the
        // unit price minus the selling price, for example Shirt 3 - 1 = 2 units with 100 - 80 =
        // 20, and Sock with 10 - 8 = 2.
        assertEquals(listOf("Shirt 1 100.0", "Shirt 2 20.0", "Cap 1 50.0", "Cap 1 50.0", "Sock 1 2.0"), lines)

        // BrowserActivity is built from the very intent that the callback started.
        val browser = Robolectric.buildActivity(BrowserActivity::class.java, page).setup().get()
        // BrowserActivity sets its title from the screenName extra, so this checks that the intent
        // carried Checkout.
        assertEquals("Checkout", browser.title)
        // BrowserActivity's content view is the WebView itself, so it is the first child of the
        // content frame.
        val web = browser.requireViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals("${server.url}/checkout/c9", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun checkoutCallbackWithoutObjectDataOpensNoUrlAndLogsErrors() {
        // The callback is built directly, with cart as the source and occ as the path that appears
        // in the log.
        val callback = CheckoutCallback(activity, "cart", "occ", JSONObject())
        callback.onSuccess(JSONObject())
        // Data that is not an object still starts an activity, but one with no url extra.
        assertFalse(shadowOf(activity).nextStartedActivity.hasExtra("url"))
        callback.onSuccess(JSONObject("""{"data": "https://elsewhere"}"""))
        // A string data value starts no activity at all.
        assertNull(shadowOf(activity).nextStartedActivity)
        callback.onError("Payment declined")
        // Each call logs the source, path and payload, and the error adds its message to the
        // payload.
        assertEquals(listOf("cart occ {}", "cart occ {\"message\":\"Payment declined\"}"), apiLog())
        // The error line is written at Log.ERROR, the priority that LogLevel.ERROR carries.
        assertEquals(android.util.Log.ERROR, ShadowLog.getLogsForTag("API_TRACKER").last().type)
    }
}
