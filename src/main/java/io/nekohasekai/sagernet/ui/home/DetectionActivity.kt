/*
 * Shows a web page inside the app. The toolbar becomes the action bar, with a close icon as its up
 * button, and a JavaScript-enabled WebView loads one fixed page. Assigning a plain WebViewClient
 * keeps link navigation inside the WebView instead of handing it to an external browser.
 */
package io.nekohasekai.sagernet.ui.home

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import com.google.android.material.appbar.MaterialToolbar

import io.nekohasekai.sagernet.R
import io.nekohasekai.sagernet.ui.ThemedActivity

class DetectionActivity(resId: Int = R.layout.layout_webview) : ThemedActivity(resId) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<MaterialToolbar>(R.id.toolbar).apply {
            setSupportActionBar(this)
            supportActionBar?.apply {
                setTitle(R.string.detection)
                setDisplayHomeAsUpEnabled(true)
                setHomeAsUpIndicator(R.drawable.ic_navigation_close)
            }
        }

        findViewById<WebView>(R.id.webview).apply {
            settings.javaScriptEnabled = true
            webViewClient = WebViewClient()
            loadUrl("https://ip.uucc.cc/")
        }
    }
    /**
     * Up first goes to the default handling. The activity finishes itself only when that finds
     * nothing to navigate to, and the event is always reported as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        if (!super.onSupportNavigateUp()) {
            finish()
        }
        return true
    }
}
