package com.vajro.model

object AppConstants {
    /** The app's backend; a setting that points at this machine unless changed. */
    var BASE_API_URL = System.getProperty("api.url", "http://localhost:8080")
    const val APP_ID = "niyis"
    const val STORE_PLATFORM = "shopify"
    var SHOPIFY_STOREFRONT_ACCESSTOKEN = ""
}

object Constants {
    const val EMPTY_STRING = ""
}

object CurrencyInfo {
    var isoCurrencyCode = "INR"
}
