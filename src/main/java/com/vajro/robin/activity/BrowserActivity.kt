package com.vajro.robin.activity

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView

/** Shows the page of the "url" extra, titled by the "screenName" extra. */
class BrowserActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("screenName")
        setContentView(WebView(this).apply { loadUrl(intent.getStringExtra("url") ?: "") })
    }
}
