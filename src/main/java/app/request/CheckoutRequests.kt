/*
 * Request bodies for the two checkout endpoints, serialized by Gson. CheckoutLineItem, PriceDetail
 * and ShopFloItem keep private fields that are filled through setters. The JSON keys are therefore
 * the field names, such as variant_id, sub_total and linePrice, and not the setter names.
 */
package app.request

class CheckoutLineItem {
    private var name: String? = null
    private var variant_id: String? = null
    private var price: String? = null
    private var quantity = 0

    fun setName(name: String) { this.name = name }
    fun setVariantId(variantId: String) { variant_id = variantId }
    fun setPrice(price: String) { this.price = price }
    fun setQuantity(quantity: Int) { this.quantity = quantity }
}

/**
 * line_items holds CheckoutLineItem objects, and Gson still writes their private fields.
 */
data class RazorpayOrderRequest(
    val amount: String,
    val id: String,
    val name: String,
    val currency: String,
    val contact: String,
    val line_items: List<CheckoutLineItem>,
    val total_price: String,
    val email: String
)

data class Discount(val title: String, val amount: String)

/**
 * Tax is mutable and has defaults, so an empty Tax serializes with isIncluded false and, since
 * Gson skips nulls by default, with no amount.
 */
class Tax(var amount: String? = null, var isIncluded: Boolean = false)

class PriceDetail {
    private var total: String? = null
    private var sub_total: String? = null
    /**
     * JvmName renames the setter generated for this property, because it would clash on the JVM
     * with the setTax method below.
     */
    @set:JvmName("assignTax")
    var tax: Tax? = null
    var discounts: ArrayList<Discount>? = null

    fun setTotal(total: String) { this.total = total }
    fun setSubTotal(subTotal: String) { sub_total = subTotal }
    fun setTax(tax: Tax) { this.tax = tax }
}

class ShopFloItem {
    private var name: String? = null
    private var id: String? = null
    private var quantity = 0
    private var images: ArrayList<String>? = null
    /**
     * Other code can read linePrice, but only setLinePrice can set it.
     */
    var linePrice: PriceDetail? = null
        private set

    fun setName(name: String) { this.name = name }
    fun setId(id: String) { this.id = id }
    fun setQuantity(quantity: Int) { this.quantity = quantity }
    fun setImages(images: ArrayList<String>) { this.images = images }
    fun setLinePrice(linePrice: PriceDetail) { this.linePrice = linePrice }
}

data class ShopFloDiscount(val type: String, val title: String, val code: String, val amount: String)

/**
 * This is a plain class, not a data class, so it has no generated equals or toString.
 */
class ShopFloCheckoutRequest(
    val checkout_id: String,
    val line_items: List<ShopFloItem>,
    val applied_discounts: List<ShopFloDiscount>
)
