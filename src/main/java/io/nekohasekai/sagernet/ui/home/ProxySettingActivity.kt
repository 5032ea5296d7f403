/*
 * A screen that lets the user pick a proxy line and passes that choice back to the activity that
 * launched it. On creation it shows the stored proxy UUID and wires the line row to open
 * ProxyLineActivity for a result. onActivityResult keeps the returned resourceUUID, circuitCode
 * and wiringCode in lineData. The save button then returns wiringCode and resourceUUID through
 * setResult and finishes. Separately, getSubscribeLineList fetches text with OkHttp and hands any
 * non-empty body to setProxy, which parses it with RawUpdater into one map per proxy.
 */
package io.nekohasekai.sagernet.ui.home

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton

import io.nekohasekai.sagernet.R
import io.nekohasekai.sagernet.database.DataStore
import io.nekohasekai.sagernet.group.RawUpdater
import io.nekohasekai.sagernet.ui.ThemedActivity

import java.io.IOException

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class ProxySettingActivity(resId: Int = R.layout.layout_proxy_setting_activity) : ThemedActivity(resId) {
    /**
     * Request code that links the ProxyLineActivity launch to onActivityResult; results carrying
     * any other code are ignored there.
     */
    private val LINE_CODE = 999

    private var lineTextView: TextView? = null

    /**
     * Stays null until a line is picked, and goBackPage sets a result only when it is non-null.
     */
    private var lineData: Map<String, String?>? = null

    private var saveBtn: MaterialButton? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val toolBar = findViewById<MaterialToolbar>(R.id.toolbar)
        setSupportActionBar(toolBar)
        supportActionBar?.apply {
            title = "模式设置"
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_navigation_close)
        }

        lineTextView = findViewById(R.id.line_textView);
        // Shows a placeholder text when no UUID is stored, otherwise the UUID itself.
        lineTextView?.text = if (DataStore.proxyUUID.isEmpty()) "暂无线路" else DataStore.proxyUUID

        saveBtn = findViewById(R.id.save_btn)

        saveBtn?.setOnClickListener {
            goBackPage()
        }

        val lineBtn = findViewById<LinearLayout>(R.id.line_btn);

        lineBtn.setOnClickListener {

            val intent = Intent(this, ProxyLineActivity::class.java)

            // 启动 ProxyLineActivity 并期待返回结果
            startActivityForResult(intent, LINE_CODE)
        }

        findViewById<LinearLayout>(R.id.contact_btn).setOnClickListener {
            Toast.makeText(applicationContext, "功能正在开发，敬请期待！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Puts the extras onto the launching intent and returns it. Each value goes through toString,
     * so a missing extra is sent as the text "null" rather than as an absent extra.
     */
    fun goBackPage () {
        var bundle = Bundle()
        if (lineData !== null) {
            bundle.putString("wiringCode", lineData!!["wiringCode"].toString())
            bundle.putString("resourceUUID", lineData!!["resourceUUID"].toString())
            setResult(RESULT_OK, getIntent().putExtras(bundle));
        }

        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled pick leaves both lineData and the label unchanged.
        if (resultCode == RESULT_OK && requestCode == LINE_CODE) {
            // Each value is null when data is null or lacks that extra.
            lineData = mapOf(
                "resourceUUID" to data?.getStringExtra("resourceUUID"),
                "circuitCode" to data?.getStringExtra("circuitCode"),
                "wiringCode" to data?.getStringExtra("wiringCode")
            );

            lineTextView!!.text = lineData!!["resourceUUID"]
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Finishes the screen itself when the default up navigation does not handle it, and always
        // reports the event as handled.
        if (!super.onSupportNavigateUp()) {
            finish()
        }
        return true
    }

    private fun getSubscribeLineList (url: String, place: String) {
        val client = OkHttpClient()

        val request = Request.Builder().url(url).build()

        // enqueue runs the request off the main thread, and OkHttp calls the callbacks on its own
        // background thread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e("VPNServices", "onResponseBody === $e")
            }

            override fun onResponse(call: Call, response: Response) {
                // The body can be read only once, so it is kept in text for both the log line and
                // setProxy.
                val text = response.body?.string()
                Log.e("VPNServices", "onResponseBody === ${text?.length}")
                // setProxy is a suspend function, so it is started in a coroutine instead of being
                // called directly from the callback.
                GlobalScope.launch {
                    if (!text.isNullOrEmpty()) {
                        setProxy(text, place)
                    }
                }
            }
        })

    }

    /**
     * A blank input shows a snackbar and stops before parsing. For a proxy named "HK-01" with
     * placeStr "HK-", the resourceUUID becomes "01".
     */
    suspend fun setProxy (proxyData: String, placeStr: String) {
        if (proxyData.isBlank()) {
            snackbar(getString(R.string.clipboard_empty)).show()
            return
        }
        var proxies = RawUpdater.parseRaw(proxyData)

        var lineList = arrayListOf<Map<String, String>>();

        if (proxies.size > 0) {
            for (i in 0 until proxies.size) {
                var item = proxies[i];
                var itemName = item.name;
                // Each parsed proxy keeps the share link it was read from.
                var mapData = mapOf(
                    "chargeType" to "PRE_PAID",
                    "wiringCode" to item.link,
                    "assignTime" to "2024-01-01",
                    "expireTime" to "2099-12-31",
                    "wiringName" to placeStr,
                    "resourceUUID" to itemName.replace(placeStr, "")
                )
                lineList.add(mapData)
            }
        } else {
            // The toast is posted to the UI thread because setProxy runs inside a coroutine that
            // may be on another thread.
            runOnUiThread {
                Toast.makeText(applicationContext, "无法获取节点信息", Toast.LENGTH_SHORT).show()
            }
        }

    }
}
