/*
 * Shows the account balance and redeems a gift code: on create it fetches account info to fill the
 * balance, and the submit button posts the code as a recharge request. Both requests report back
 * through callbacks that hop to the main thread before touching views, and a successful redemption
 * fetches account info again so the shown balance updates.
 */
package io.nekohasekai.sagernet.ui.mine

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import io.nekohasekai.sagernet.R
import io.nekohasekai.sagernet.http.HttpRequest
import io.nekohasekai.sagernet.http.RequestCallback
import io.nekohasekai.sagernet.http.ResponseData
import io.nekohasekai.sagernet.ktx.app
import io.nekohasekai.sagernet.ui.ThemedActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * 优惠券
 */
class CouponActivity(resId: Int = R.layout.layout_coupon_activity) : ThemedActivity(resId) {
    /**
     * Assigned in onCreate before the first account request; the account-info callback writes the
     * balance through it.
     */
    var balanceTextView:TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val toolBar = findViewById<MaterialToolbar>(R.id.toolbar)
        setSupportActionBar(toolBar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setTitle(R.string.vouchers)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeAsUpIndicator(R.drawable.ic_navigation_close)
        }

        balanceTextView = findViewById<TextView>(R.id.money_textView)

        val couponTf = findViewById<EditText>(R.id.coupon_tf)

        findViewById<MaterialButton>(R.id.submit_btn).setOnClickListener {
            // Only an empty field is rejected; a code made of spaces is still sent.
            if (couponTf.text.length == 0)
            {
                Toast.makeText(this, app.getString(R.string.enter_redemption_code), Toast.LENGTH_SHORT).show()
            }
            else{
                submitRequest(couponTf.text.toString())
            }
        }

        // Runs after the views are found, so the first balance result has a view to fill.
        getAccountData()
    }

    override fun onSupportNavigateUp(): Boolean {
        if (!super.onSupportNavigateUp()) {
            finish()
        }
        return true
    }

    private fun getAccountData()
    {
        HttpRequest.getAsync("/api/account/account/info.do", object : RequestCallback{
            override fun onSuccess(response: ResponseData) {
                val data = response.data as Map<String, Any>
                // The callback's thread is not assumed, so the view update is posted to the main
                // thread through lifecycleScope, which cancels pending work once the activity is
                // destroyed.
                lifecycleScope.launch(Dispatchers.Main) {
                    // Formats the balance to two decimal places, e.g. 12.5 shows as 12.50.
                    balanceTextView?.setText(String.format("%.2f", data["totalRealBalance"]))
                }
            }
            override fun onError(message: String) {
                lifecycleScope.launch(Dispatchers.Main) {
                    Toast.makeText(this@CouponActivity, message, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    private fun submitRequest(couponCode: String)
    {
        val jsonObj = JSONObject()
        // The code itself travels as the channel attachment, with GIFT_CODE naming the channel;
        // the two URLs are relative result paths.
        jsonObj.put("channelAttach", couponCode)
        jsonObj.put("channel", "GIFT_CODE")
        jsonObj.put("failureUrl", "/result/pay-result?type=rechargeFail")
        jsonObj.put("promoteId", null)
        jsonObj.put("subject","Welcome to VpnX!")
        jsonObj.put("successUrl", "/result/pay-result?type=rechargePending")

        HttpRequest.postAsync("/api/payment-app/v1/recharge/online", jsonObj, object : RequestCallback{
            override fun onSuccess(response: ResponseData) {
                // A missing status key becomes the text "null" through toString, which counts as a
                // failure below.
                val status = (response.data as Map<String,String>)["status"].toString()

                var messageStr = app.getString(R.string.code_redeemed_successfully)
                var confirmStr = app.getString(R.string.confirm)

                // Only the exact status SUCCESS keeps the success texts and refreshes the balance;
                // any other value swaps in the invalid-code message and its button label.
                if(status == "SUCCESS")
                {
                    getAccountData()
                }
                else{
                    messageStr = app.getString(R.string.code_is_invalid)
                    confirmStr = app.getString(R.string.i_got_it)
                }

                // The dialog needs the activity as context and is built on the main thread, hence
                // the launch.
                lifecycleScope.launch(Dispatchers.Main) {

                    MaterialAlertDialogBuilder(this@CouponActivity)
                        .setTitle(app.getString(R.string.tips))
                        .setMessage(messageStr)
                        .setPositiveButton(confirmStr, null)
                        .show()
                }
            }

            override fun onError(message: String) {
                lifecycleScope.launch(Dispatchers.Main) {
                    Toast.makeText(this@CouponActivity, message, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }
}
