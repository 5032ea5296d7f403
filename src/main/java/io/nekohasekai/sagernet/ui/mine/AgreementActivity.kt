/*
 * Shows a legal text page in a WebView, choosing between two remote pages from an intent extra and
 * the device language, and titles the toolbar to match.
 */
package io.nekohasekai.sagernet.ui.mine

import android.os.Bundle
import android.webkit.WebView

import com.google.android.material.appbar.MaterialToolbar

import io.nekohasekai.sagernet.R
import io.nekohasekai.sagernet.ui.ThemedActivity

import java.util.Locale

class AgreementActivity(resId: Int = R.layout.layout_agreement_activity) : ThemedActivity(resId) {

    /**
     * Stays empty unless the intent carries the extra; only the value "disclaimer" selects the
     * disclaimer page and title, and anything else gets the agreement.
     */
    private var agreementType: String = ""

    private var agreementWebView:WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Looked up before the loads below, which go through this nullable reference and do
        // nothing if it is null.
        agreementWebView = findViewById(R.id.agreement_webView)

        if (intent.hasExtra("agreementType"))
        {
            agreementType = intent.getStringExtra("agreementType").toString()
            if(agreementType == "disclaimer"){
                getDisclaimerText()
            }
            else{
                getAgreementText()
            }
        }
        else{
            getAgreementText()
        }

        val toolBar = findViewById<MaterialToolbar>(R.id.toolbar)
        setSupportActionBar(toolBar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            if(agreementType == "disclaimer"){
                actionBar.setTitle(R.string.user_disclaimer)
            }
            else{
                actionBar.setTitle(R.string.user_agreement)
            }
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeAsUpIndicator(R.drawable.ic_navigation_close)
        }

    }

    /**
     * Without a parent activity, super returns false, so finish closes the screen; returning true
     * marks the up press as handled either way.
     */
    override fun onSupportNavigateUp(): Boolean {
        if (!super.onSupportNavigateUp()) {
            finish()
        }
        return true
    }

    fun getAgreementText()
    {

        // Only a Chinese system language picks the "cn" page; every other language, e.g. "fr",
        // gets "en".
        var local: String = if (Locale.getDefault().language == "zh") {"cn"} else {"en"}
        agreementWebView?.loadUrl("https://www.portal.example/client/vpnx/$local/other/termsofservice.html")

    }

    fun getDisclaimerText()
    {
        var local: String = if (Locale.getDefault().language == "zh") {"cn"} else {"en"}
        agreementWebView?.loadUrl("https://www.portal.example/client/vpnx/$local/other/privacypolicy.html")
    }

}
