package app.repository

import app.request.RazorpayOrderRequest
import app.request.ShopFloCheckoutRequest
import com.vajro.robin.kotlin.data.model.response.RazorpayResponse
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.json.JSONObject

class PaymentRepository {

    /** The url ends in "?" so that the app id follows as its query. */
    fun createRazorpayOrder(url: String, appId: String, body: RazorpayOrderRequest) =
        post("${url}app_id=$appId".toHttpUrl(), body) { gson.fromJson(it, RazorpayResponse::class.java) }

    fun createShopFloCheckout(body: ShopFloCheckoutRequest) =
        post(url("/api/shop-flo-checkoutv2"), body) { JSONObject(it) }
}
