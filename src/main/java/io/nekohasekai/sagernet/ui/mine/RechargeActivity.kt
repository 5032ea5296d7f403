/*
 * Shows a recharge screen where the user picks one of five fixed amounts, sees their balance and
 * any current bonus offer, and starts an online payment. onCreate wires the toolbar and the amount
 * buttons, which share one selection state: the amount field and the button currently drawn as
 * selected. Each onStart fetches the balance and the available discount again through asynchronous
 * HTTP calls, whose callbacks post view updates to the main thread via lifecycleScope. The pay
 * button posts the chosen amount and opens the returned payment URL in another app.
 */
package io.nekohasekai.sagernet.ui.mine

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.appbar.MaterialToolbar
import io.nekohasekai.sagernet.R
import io.nekohasekai.sagernet.http.HttpRequest
import io.nekohasekai.sagernet.http.RequestCallback
import io.nekohasekai.sagernet.http.ResponseData
import io.nekohasekai.sagernet.ktx.app
import io.nekohasekai.sagernet.ui.ThemedActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class RechargeActivity(resId: Int = R.layout.layout_recharge_activity) : ThemedActivity(resId) {

    /**
     * Views looked up in onCreate and null before then, so callbacks reach them with ?. access.
     */
    var tipsBgView: LinearLayout? = null
    var tipsTextView: TextView? = null
    var balanceTextView: TextView? = null

    /**
     * Button currently showing the selected border; it starts as the 10 button to match amount's
     * default of 10.
     */
    private var chooseBtn:TextView? = null

    /**
     * Amount sent by payAction; the click handlers keep it in step with chooseBtn.
     */
    private var amount: Int = 10

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setTitle(R.string.recharge)
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_navigation_close)
        }

        tipsBgView = findViewById(R.id.tips_bgView)
        tipsTextView = findViewById(R.id.tips_textView)
        balanceTextView = findViewById(R.id.money_textView)

        val btn10 = findViewById<TextView>(R.id.btn_10)
        val btn25 = findViewById<TextView>(R.id.btn_25)
        val btn50 = findViewById<TextView>(R.id.btn_50)
        val btn100 = findViewById<TextView>(R.id.btn_100)
        val btn200 = findViewById<TextView>(R.id.btn_200)
        // Must agree with amount's default, or the first tap would leave the wrong button's border
        // unchanged.
        chooseBtn = btn10
        val payBtn = findViewById<TextView>(R.id.pay_btn)


        payBtn.setOnClickListener {
            payAction()
        }

        // Every amount handler follows the same steps: set amount, turn the previous button gray,
        // highlight itself, and record itself as chosen. For example, tapping 50 after 10 gives
        // amount 50, with btn10 gray and btn50 highlighted. Tapping the chosen button again turns
        // it gray and then highlights it, so it stays selected.
        btn10.setOnClickListener {
            amount = 10
            chooseBtn?.background = ContextCompat.getDrawable(applicationContext, R.drawable.border_gray_5)
            btn10.background = ContextCompat.getDrawable(applicationContext, R.drawable.border_5)
            chooseBtn = btn10
        }
        btn25.setOnClickListener {
            amount = 25
            chooseBtn?.background = ContextCompat.getDrawable(applicationContext, R.drawable.border_gray_5)
            btn25.background = ContextCompat.getDrawable(applicationContext, R.drawable.border_5)
            chooseBtn = btn25
        }
        btn50.setOnClickListener {
            amount = 50
            chooseBtn?.background = ContextCompat.getDrawable(applicationContext, R.drawable.border_gray_5)
            btn50.background = ContextCompat.getDrawable(applicationContext, R.drawable.border_5)
            chooseBtn = btn50
        }
        btn100.setOnClickListener {
            amount = 100
            chooseBtn?.background = ContextCompat.getDrawable(applicationContext, R.drawable.border_gray_5)
            btn100.background = ContextCompat.getDrawable(applicationContext, R.drawable.border_5)
            chooseBtn = btn100
        }
        btn200.setOnClickListener {
            amount = 200
            chooseBtn?.background = ContextCompat.getDrawable(applicationContext, R.drawable.border_gray_5)
            btn200.background = ContextCompat.getDrawable(applicationContext, R.drawable.border_5)
            chooseBtn = btn200
        }
    }

    /**
     * Runs each time the screen comes to the foreground, so the balance and offer are reloaded
     * after returning from the payment page.
     */
    override fun onStart() {
        super.onStart()

        getAccountData()
        getUserAvailable()
    }


    /**
     * Closes the screen when the default up navigation does nothing, and always reports the event
     * as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        if (!super.onSupportNavigateUp()) {
            finish()
        }
        return true
    }

    /**
     * Only the first discount in the returned list decides which tip is shown.
     */
    private fun getUserAvailable(){
        HttpRequest.getAsync("/api/payment-app/v1/recharge/discount/self/available", object : RequestCallback{
            override fun onSuccess(response: ResponseData) {
                val data = response.data as Map<String, Any>
                val dataList = data["data"] as List<Map<String, Any>>
                // With an empty list the tip view keeps whatever visibility it already has.
                if (dataList.isNotEmpty()) {
                    val firstItem = dataList.first()

                    lifecycleScope.launch(Dispatchers.Main) {
                        // A proportional or fixed bonus shows the tip with the offer's variable
                        // and endTime filled into the matching string; any other strategy hides
                        // the tip.
                        if (firstItem["strategy"] == "RECHARGE_GIVE_PROPORTION_AMOUNT"){
                            tipsBgView?.visibility = View.VISIBLE
                            tipsTextView?.text = app.getString(R.string.reset_the_bonus_ratio, firstItem["variable"].toString(), firstItem["endTime"].toString())
                        }else if (firstItem["strategy"] == "RECHARGE_GIVE_FIXED_AMOUNT"){
                            tipsBgView?.visibility = View.VISIBLE
                            tipsTextView?.text = app.getString(R.string.reset_the_bonus_amount, firstItem["variable"].toString(), firstItem["endTime"].toString())
                        }else{
                            tipsBgView?.visibility = View.GONE
                        }
                    }
                }
            }

            // Errors are shown as a short toast, moved to the main thread because the callback may
            // run elsewhere.
            override fun onError(message: String) {
                lifecycleScope.launch(Dispatchers.Main) {
                    Toast.makeText(this@RechargeActivity, message, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    fun getAccountData(){
        HttpRequest.getAsync("/api/account/account/info.do", object : RequestCallback{
            override fun onSuccess(response: ResponseData) {
                val data = response.data as Map<String, Any>

                lifecycleScope.launch(Dispatchers.Main) {
                    // Formats the balance to two decimals, for example 12.5 becomes "12.50".
                    balanceTextView?.text = "%.2f".format(data["totalRealBalance"])
                }
            }

            override fun onError(message: String) {
                lifecycleScope.launch(Dispatchers.Main) {
                    Toast.makeText(this@RechargeActivity, message, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    fun payAction(){
        // Request body for the online recharge; amount comes from the current button selection.
        val parameter = JSONObject()

        parameter.put("amount", amount)
        parameter.put("channel", "AIRWALLEX_ALIPAY")
        parameter.put("failureUrl", "/result/pay-result?type=rechargeFail")
        // With org.json, putting null removes the key, so promoteId is left out of the body.
        parameter.put("promoteId", null)
        parameter.put("subject", "Welcome to VpnX!")
        parameter.put("successUrl", "/result/pay-result?type=rechargePending")


        HttpRequest.postAsync("/api/payment-app/v1/recharge/online", parameter, object : RequestCallback{
            override fun onSuccess(response: ResponseData) {
                val data = response.data as Map<String, Any>
                // The payment URL from the response is opened with an ACTION_VIEW intent, which
                // hands it to whichever app handles that link.
                val payUrl = data["payUrl"].toString()
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(payUrl))
                startActivity(browserIntent)
            }

            // A failed payment request only shows a toast; the selection and balance stay as they
            // were.
            override fun onError(message: String) {
                lifecycleScope.launch(Dispatchers.Main) {
                    Toast.makeText(this@RechargeActivity, message, Toast.LENGTH_SHORT).show()
                }
            }

        })
    }
}
