/*
 * Builds checkout requests from an Order for two payment providers, Razorpay and ShopFlo, sends
 * them through PaymentRepository and reports the outcome to a callback. Both methods pick an
 * analytics source from isProductDetail and turn each ordered item into provider line items. On
 * either outcome they log the request, serialized with Gson, together with the error message or
 * the response, before calling the callback. Exceptions raised while building or sending are
 * printed and logged with the endpoint path.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import app.analytics.CartSource
import app.analytics.LogLevel
import app.media.AnalyticsLogger
import app.repository.PaymentRepository
import app.request.CheckoutLineItem
import app.request.Discount
import app.request.PriceDetail
import app.request.RazorpayOrderRequest
import app.request.ShopFloCheckoutRequest
import app.request.ShopFloDiscount
import app.request.ShopFloItem
import app.request.Tax
import app.tracking.TrackerType
import com.google.gson.Gson
import com.vajro.model.AppConstants
import com.vajro.model.CurrencyInfo
import com.vajro.model.Order
import com.vajro.model.User
import com.vajro.robin.kotlin.appManager
import com.vajro.robin.kotlin.data.model.response.RazorpayResponse
import org.json.JSONObject

class CheckoutViewModel(private val repository: PaymentRepository) : ViewModel() {

    /**
     * Each ordered item becomes a CheckoutLineItem keyed by its optionString at its selling price;
     * the request carries order.totalPrice both as amount and as total_price.
     */
    fun checkoutRazorpay(
        order: Order,
        isProductDetail: Boolean,
        razorpayOccInterface: RazorpayCallback
    ) {
        val source = if (isProductDetail) CartSource.PRODUCT_DETAIL.value() else CartSource.CART.value()
        try {
            val url = AppConstants.BASE_API_URL + "/v1/razorpay/checkout?"
            val requestParams = mutableListOf<CheckoutLineItem>()
            // The order is only converted and sent while appManager.isConnected is true.
            if (appManager.isConnected) {
                order.orderedItems.forEach {
                    val addedItem = CheckoutLineItem().apply {
                        setName(it.name)
                        setVariantId(it.optionString)
                        setPrice(it.sellingPrice)
                        setQuantity(it.quantity)
                    }
                    requestParams.add(addedItem)
                }
                // Name, contact and email fall back to empty strings when User.getCurrentUser
                // returns null, so the request is still built.
                val razorpayOrderRequest = RazorpayOrderRequest(
                    amount = order.totalPrice,
                    id = order.checkoutID,
                    name = User.getCurrentUser()?.name ?: "",
                    currency = CurrencyInfo.isoCurrencyCode,
                    contact = User.getCurrentUser()?.phoneNumber ?: "",
                    line_items = requestParams,
                    total_price = order.totalPrice,
                    email = User.getCurrentUser()?.email ?: ""
                )
                repository.createRazorpayOrder(
                    url,
                    AppConstants.APP_ID,
                    razorpayOrderRequest
                ).subscribe(
                    { error ->
                        val requestJson = Gson().toJson(razorpayOrderRequest)
                        val logParams = JSONObject()
                        logParams.put("requestBody", requestJson)
                        logParams.put("error", error.message)
                        AnalyticsLogger.logEvent(
                            source,
                            url,
                            logParams,
                            LogLevel.ERROR,
                            TrackerType.ERROR_TRACKER
                        )
                        razorpayOccInterface.onError(error)
                    },
                    { response ->
                        val requestJson = Gson().toJson(razorpayOrderRequest)
                        val logParams = JSONObject()
                        logParams.put("requestBody", requestJson)
                        logParams.put("response", response)
                        AnalyticsLogger.logEvent(
                            source,
                            url,
                            logParams,
                            LogLevel.INFO,
                            TrackerType.API_TRACKER
                        )
                        // Only the status and htmlContent of the response are passed on, wrapped
                        // in a new RazorpayResponse.
                        val razorPayResponse = RazorpayResponse(response.status, response.htmlContent)
                        razorpayOccInterface.onSuccess(razorPayResponse)
                    }
                )
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            AnalyticsLogger.logError(source, "/v1/razorpay/checkout?", exception)
        }
    }

    /**
     * Unlike the Razorpay path, being offline is reported to the callback before anything is
     * built. Each cart item can produce several lines: one per free unit, each with quantity 1 and
     * discounted by its full unit price, plus one paid line for the remaining units. For example,
     * quantity 3 with 1 free, an original unit price of 100 and a selling price of 80 gives one
     * free line discounted by 100 and one paid line of quantity 2 discounted by 20.
     */
    fun checkoutShopFlo(
        order: Order,
        isProductDetail: Boolean,
        shopFloOCCInterface: ShopFloCallback
    ) {

        val source = if (isProductDetail) CartSource.PRODUCT_DETAIL.value() else CartSource.CART.value()
        try {
            if (!appManager.isConnected) {
                shopFloOCCInterface.onError(Throwable("NO INTERNET CONNECTION"))
                return
            }

            val cartItems = mutableListOf<ShopFloItem>()

            order.orderedItems.forEach { cartItem ->
                val item = ShopFloItem().apply {
                    setName(cartItem.name)
                    setId(cartItem.optionString)
                    // The paid line carries only the units that are not free; for quantity 3 with
                    // 1 free this is 2.
                    setQuantity(cartItem.quantity - cartItem.freeQuantity)
                    setImages(arrayListOf(cartItem.imageUrl))
                }
                // Total and subtotal use the original unit price, not the selling price, so any
                // reduction has to appear as a discount entry.
                val price = PriceDetail().apply {
                    setTotal(cartItem.original_unit_price.toString())
                    setSubTotal(cartItem.original_unit_price.toString())
                }

                // Free units take this branch even when the item is also on sale; the sale
                // discount for the paid line is then set by the check further down.
                if (cartItem.freeQuantity > 0) {
                    // Each free unit is sent as its own line, discounted by its full unit price
                    for (i in 1..cartItem.freeQuantity) {
                        val freeUnitPrice = PriceDetail().apply {
                            setTotal(cartItem.original_unit_price.toString())
                            setSubTotal(cartItem.original_unit_price.toString())
                            setTax(
                                Tax(
                                    "00.00", false
                                )
                            )
                        }
                        val freeItems = ShopFloItem().apply {
                            setName(cartItem.name)
                            setId(cartItem.optionString)
                            setQuantity(1)
                            setImages(arrayListOf(cartItem.imageUrl))
                            setLinePrice(freeUnitPrice)
                        }
                        // At a unit price of zero no discount entry is added, so the free line is
                        // sent at zero with no discount.
                        if (cartItem.original_unit_price > 0) {
                            freeItems.linePrice?.discounts =
                                arrayListOf(Discount("Cart_discount", cartItem.original_unit_price.toString()))
                            item.setLinePrice(price)
                        }
                        cartItems.add(freeItems)
                    }
                } else if (cartItem.original_unit_price > cartItem.sellingPrice.toFloat()) {
                    val discount = cartItem.original_unit_price - cartItem.sellingPrice.toFloat()
                    if (discount > 0) {
                        price.discounts = arrayListOf(Discount("Cart_discount", discount.toString()))
                    }
                    item.setLinePrice(price)
                }
                // The paid line is added only when some units are not free; if every unit is free,
                // only the free lines are sent. The sale discount is worked out again here so that
                // it also applies when the free branch ran.
                if (cartItem.quantity > cartItem.freeQuantity) {
                    if (cartItem.original_unit_price > cartItem.sellingPrice.toFloat()) {
                        val discount = cartItem.original_unit_price - cartItem.sellingPrice.toFloat()
                        if (discount > 0) {
                            price.discounts = arrayListOf(Discount("Cart_discount", discount.toString()))
                        }
                    }
                    item.setLinePrice(price)
                    cartItems.add(item)
                }
                // The zero, not-included tax is assigned to price after the paid line has already
                // been added to cartItems.
                price.tax = Tax().apply {
                    this.amount = "00.00"
                    this.isIncluded = false
                }
            }

            // The request carries the order's checkoutID, the lines built above and one fixed
            // applied-discount entry that does not depend on the cart.
            val request = ShopFloCheckoutRequest(
                checkout_id = order.checkoutID,
                line_items = cartItems,
                applied_discounts = arrayListOf(ShopFloDiscount("discount", "Cart_discount", "test", "00"))
            )
            // No URL is passed here; the path /api/shop-flo-checkoutv2 appears only in the
            // logging.
            repository.createShopFloCheckout(
                body = request
            ).subscribe(
                { error ->
                    val requestJson = Gson().toJson(request)
                    val logParams = JSONObject()
                    logParams.put("requestBody", requestJson)
                    logParams.put("error", error.message)
                    AnalyticsLogger.logEvent(
                        source,
                        "/api/shop-flo-checkoutv2",
                        logParams,
                        LogLevel.ERROR,
                        TrackerType.ERROR_TRACKER
                    )
                    shopFloOCCInterface.onError(error)
                },
                { response ->
                    val requestJson = Gson().toJson(request)
                    val logParams = JSONObject()
                    logParams.put("requestBody", requestJson)
                    logParams.put("response", response)
                    AnalyticsLogger.logEvent(
                        source,
                        "/api/shop-flo-checkoutv2",
                        logParams,
                        LogLevel.INFO,
                        TrackerType.API_TRACKER
                    )
                    // Unlike the Razorpay path, the ShopFlo response is passed on as received.
                    shopFloOCCInterface.onSuccess(response)
                })
        } catch (exception: Exception) {
            exception.printStackTrace()
            AnalyticsLogger.logError(source, "/api/shop-flo-checkoutv2", exception)
        }
    }
}
