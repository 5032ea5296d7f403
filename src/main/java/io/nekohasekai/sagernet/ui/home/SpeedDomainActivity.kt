/*
 * Screen for editing a single stored routing rule, the one with id 2, through a domain text field
 * and a four-option spinner. The rule is read once when the activity object is built. onCreate
 * fills the views from it through initDomainRules, and spinner choices change only that in-memory
 * object. The save button prefixes the typed text, writes the rule through ProfileManager, reloads
 * a running service and closes the screen. A separate method posts a gift-code recharge request
 * and reports the server's answer in a dialog or toast.
 */
package io.nekohasekai.sagernet.ui.home

import android.os.Bundle
import android.text.Editable
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.jaredrummler.materialspinner.MaterialSpinner
import io.nekohasekai.sagernet.R
import io.nekohasekai.sagernet.SagerNet
import io.nekohasekai.sagernet.database.DataStore
import io.nekohasekai.sagernet.database.ProfileManager
import io.nekohasekai.sagernet.database.RuleEntity
import io.nekohasekai.sagernet.database.SagerDatabase
import io.nekohasekai.sagernet.http.HttpRequest
import io.nekohasekai.sagernet.http.RequestCallback
import io.nekohasekai.sagernet.http.ResponseData
import io.nekohasekai.sagernet.ktx.app
import io.nekohasekai.sagernet.ui.ThemedActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class SpeedDomainActivity @JvmOverloads constructor(resId: Int = R.layout.layout_speed_domain_activity) : ThemedActivity(resId) {
    private var domainTf: EditText? = null
    private var spinner: MaterialSpinner? = null
    /**
     * Nullable: if no rule with id 2 exists, every later read and write through the safe calls
     * does nothing.
     */
    private var ruleEntity: RuleEntity? = SagerDatabase.rulesDao.getById(2L)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val toolBar = findViewById<MaterialToolbar>(R.id.toolbar)
        setSupportActionBar(toolBar)
        supportActionBar?.apply {
            setTitle(R.string.speed_domain)
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_navigation_close)
        }
        domainTf = findViewById<EditText>(R.id.domain_tf)
        findViewById<MaterialButton>(R.id.save_btn).setOnClickListener {
            // saveAndExit is a suspend function, so it needs a coroutine. finish() is then called
            // from that coroutine instead of directly from the click.
            GlobalScope.launch {
                saveAndExit()
            }

        }

        spinner = findViewById(R.id.spinner);
        spinner?.setItems("关闭", "代理", "绕过", "屏蔽")
        spinner?.background = ContextCompat.getDrawable(this, R.drawable.border)

        // Position 0 only sets enabled to false and leaves outbound as it was. Positions 1, 2 and
        // 3 enable the rule with outbound 0, -1 and -2. Nothing is persisted until save.
        spinner?.setOnItemSelectedListener { _, position, _, _ ->
            // 更新 ruleEntity 的 outbound 属性
            if (position == 0) {
                ruleEntity?.enabled = false
            } else {
                ruleEntity?.enabled = true
                when (position) {
                    1 -> ruleEntity?.outbound = 0L
                    2 -> ruleEntity?.outbound = -1L
                    3 -> ruleEntity?.outbound = -2L
                }
            }
        }

        // Must run after domainTf and spinner are assigned, or its safe calls would skip filling
        // the views.
        initDomainRules()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Falls back to finish() when the parent has no up target, and always reports the event as
        // handled.
        if (!super.onSupportNavigateUp()) finish()
        return true
    }

    suspend fun saveAndExit() {
        // The whole field becomes one entry, so typing example.com stores "domain:example.com".
        ruleEntity?.domains = "domain:${domainTf?.text}"
        // Nothing is saved if rule 2 was not found.
        ruleEntity?.let { ProfileManager.updateRule(it) }
        // Reloads only while the service is in a stoppable state, so the edited rule takes effect
        // there.
        if (DataStore.serviceState.canStop) SagerNet.reloadService()
        finish()
    }

    private fun initDomainRules(){
        // Strips the prefix added by saveAndExit. Every occurrence is removed, not just the
        // leading one. Without rule 2 the field starts empty.
        val domainStr = ruleEntity?.domains?.replace("domain:", "") ?: ""
        domainTf?.setText(Editable.Factory.getInstance().newEditable(domainStr))
        // For a disabled rule, or an outbound other than 0, -1 or -2, no index is set and the
        // spinner keeps its initial selection.
        if (ruleEntity?.enabled == true) {
            when (ruleEntity?.outbound){
                0L -> spinner?.setSelectedIndex(1)
                -1L -> spinner?.setSelectedIndex(2)
                -2L -> spinner?.setSelectedIndex(3)
            }
        }
    }

    private fun submitRequest(couponCode: String) {
        val path = "/api/payment-app/v1/recharge/online"
        val jsonObj: JSONObject = JSONObject()
        jsonObj.put("channelAttach",couponCode)
        jsonObj.put("channel","GIFT_CODE")
        jsonObj.put("failureUrl","/result/pay-result?type=rechargeFail")
        jsonObj.put("promoteId",null)
        jsonObj.put("subject","Welcome to VpnX!")
        jsonObj.put("successUrl","/result/pay-result?type=rechargePending")

        // The success path casts data to a Map and treats any status other than "SUCCESS" as a
        // failure. It then shows the server's message with a different button label. Both
        // callbacks switch to Main through lifecycleScope before touching the UI.
        HttpRequest.postAsync(path, jsonObj, object : RequestCallback {
            override fun onSuccess(response: ResponseData) {
                val responseData = response.data as Map<*, *>
                var messageStr = app.getString(R.string.code_redeemed_successfully)
                var confirmStr = app.getString(R.string.confirm)
                if (responseData["status"].toString() != "SUCCESS") {
                    messageStr = responseData["message"].toString()
                    confirmStr = app.getString(R.string.i_got_it)
                }
                lifecycleScope.launch(Dispatchers.Main) {
                    MaterialAlertDialogBuilder(this@SpeedDomainActivity)
                        .setTitle("提示")
                        .setMessage(messageStr)
                        .setPositiveButton(confirmStr,null)
                        .show()
                }
            }

            override fun onError(message: String) {
                lifecycleScope.launch(Dispatchers.Main) {
                    android.widget.Toast.makeText(this@SpeedDomainActivity, message, android.widget.Toast.LENGTH_SHORT)
                        .show()
                }
            }
        })
    }
}
