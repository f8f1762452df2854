/*
 * Maps each cart source to the string used in analytics lines, and each log level to an Android
 * log priority.
 */
package app.analytics

import android.util.Log

enum class CartSource(private val source: String) {
    PRODUCT_DETAIL("product_detail"),
    CART("cart");

    fun value(): String = source
}

enum class LogLevel(val priority: Int) {
    INFO(Log.INFO),
    ERROR(Log.ERROR)
}
