/*
 * Shows a "traffic red packet" screen whose single button sends a promotion sign-in request and
 * reports the result in a toast. onCreate sets up the toolbar and routes the pay button to
 * sendRedbagRequest. That method builds the JSON body from values in DataStore.configurationStore
 * and posts it through HttpRequest.postAsync. Both callbacks switch to the main dispatcher of
 * lifecycleScope before showing a toast. Only a success with no message closes the activity, one
 * second after its toast.
 */
package io.nekohasekai.sagernet.ui.mine

import android.os.Bundle
import android.util.Log
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.google.android.material.appbar.MaterialToolbar
import io.nekohasekai.sagernet.R
import io.nekohasekai.sagernet.database.DataStore
import io.nekohasekai.sagernet.http.HttpRequest
import io.nekohasekai.sagernet.http.RequestCallback
import io.nekohasekai.sagernet.http.ResponseData
import io.nekohasekai.sagernet.ui.ThemedActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class RedbagActivity(resId: Int = R.layout.layout_redbag_activity) : ThemedActivity(resId) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setTitle("流量红包")
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_navigation_close)
        }
        findViewById<TextView>(R.id.pay_btn).setOnClickListener {
            this.sendRedbagRequest()
        }
    }
    override fun onStart() {
        super.onStart()

    }
    /**
     * Closes the activity when the base class has nowhere to navigate up to. It always returns
     * true, so the press counts as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        if (!super.onSupportNavigateUp()) {
            finish()
        }
        return true
    }

    /**
     * The stored userId goes under "serverId" and lastName under "acceleratorName", in a
     * one-element list. A sample body is
     * {"wiringAcceleratorList":[{"acceleratorName":…,"serverId":…,"acceleratorType":"SPECIAL_ACCELERATOR"}],"timestamp":<epoch
     * millis>}.
     */
    fun sendRedbagRequest() {
        val userId = DataStore.configurationStore.getString("userId")
        val userName = DataStore.configurationStore.getString("lastName")
        val jsonObj = JSONObject().apply {
            put("acceleratorName", userName)
            put("serverId", userId)
            put("acceleratorType", "SPECIAL_ACCELERATOR")
        }
        val wiringAcceleratorList = JSONArray().apply {
            put(jsonObj)
        }
        val paramData = JSONObject().apply {
            put("wiringAcceleratorList", wiringAcceleratorList)
            put("timestamp", System.currentTimeMillis())
        }
        HttpRequest.postAsync("/api/promotion/user-raffle/freeway-sign-in", paramData, object : RequestCallback {
            override fun onSuccess(response: ResponseData) {
                // This is an unchecked cast of the response payload. For a missing or null
                // "message", toString() gives the literal text "null", and that is the text the
                // when below matches.
                val resBody = response.data as Map<String, Any>
                val message = resBody["message"].toString()
                Log.e("httprequest", "onSuccess: $message", )

                lifecycleScope.launch(Dispatchers.Main) {
                    // A missing message means the request succeeded
                    when (message) {
                        "null" -> {
                            Toast.makeText(this@RedbagActivity,"发送成功",Toast.LENGTH_SHORT).show()
                            // The delay runs inside the coroutine, so the toast shows before
                            // finish(). Because the coroutine belongs to lifecycleScope, it is
                            // cancelled if the activity is destroyed first.
                            delay(1000)
                            finish()
                        }
                        "kpy_web_RaffleActivity.Limit" -> Toast.makeText(this@RedbagActivity,"您已达到活动参与上限",Toast.LENGTH_SHORT).show()
                        "kpy_web_RaffleActivity.DailyLimit" -> Toast.makeText(this@RedbagActivity,"您已达到活动参与日上限",Toast.LENGTH_SHORT).show()
                        "kpy_web_RaffleActivity.MonthlyLimit" -> {
                            Toast.makeText(this@RedbagActivity,"活动参与月上限",Toast.LENGTH_SHORT).show()
                        }
                        "kpy_web_RaffleActivity.NotEnable" -> {
                            Toast.makeText(this@RedbagActivity,"活动不可用",Toast.LENGTH_SHORT).show()
                        }
                        else -> Toast.makeText(this@RedbagActivity,message,Toast.LENGTH_SHORT).show()
                    }
                }
            }

            // The error text is shown exactly as the HTTP layer passed it.
            override fun onError(message: String) {
                lifecycleScope.launch(Dispatchers.Main) {
                    Toast.makeText(this@RedbagActivity,message,Toast.LENGTH_SHORT).show()
                }
            }
        })
    }
    
}
