/*
 * Lets the user pick one of three proxy modes (movie, game, world), writes the choice into
 * DataStore and closes the screen. Movie mode is open to everyone. Game and world modes depend on
 * isVip, which becomes true only when the list request started in onStart returns an entry whose
 * regionCode is "VIP-FastHorse". If the service is running (canStop), each choice first shows a
 * confirmation dialog that stops the service and waits 500 ms before writing the settings.
 * onCreate marks the current mode by giving its button the border drawable.
 */
package io.nekohasekai.sagernet.ui.home

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import io.nekohasekai.sagernet.R
import io.nekohasekai.sagernet.SagerNet
import io.nekohasekai.sagernet.database.DataStore
import io.nekohasekai.sagernet.database.ProfileManager
import io.nekohasekai.sagernet.database.RuleEntity
import io.nekohasekai.sagernet.database.SagerDatabase
import io.nekohasekai.sagernet.http.HttpRequest
import io.nekohasekai.sagernet.http.RequestCallback
import io.nekohasekai.sagernet.http.ResponseData
import io.nekohasekai.sagernet.ui.ThemedActivity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SpeedModeAcivity(resId: Int = R.layout.layout_speed_mode_activity) : ThemedActivity(resId) {

    /**
     * Reset to false on every onStart.
     */
    private var isAllProxy: Boolean = false

    /**
     * Request code checked in onActivityResult; a RESULT_OK answer under this code is passed on to
     * this activity's caller.
     */
    private val MODE_CODE = 999
    /**
     * Filled in onStart from the rule with id 2; closeEntityEnable changes it and saves it.
     */
    private var ruleEntity: RuleEntity? = null
    private var movieBtn: LinearLayout? = null
    private var gameBtn: LinearLayout? = null
    private var worldBtn: LinearLayout? = null
    /**
     * Starts false and only getProxyListData sets it true, so taps on game or world before the
     * response arrives are handled as non-VIP.
     */
    private var isVip:Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val toolBar: MaterialToolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolBar)
        supportActionBar?.apply {
            setTitle(R.string.speed_mode)
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_navigation_close)
        }

        movieBtn = findViewById(R.id.movie_btn)
        gameBtn = findViewById(R.id.game_btn)
        worldBtn = findViewById(R.id.world_btn)

        // Movie mode turns per-app proxying on and sets individual to a newline-separated list of
        // package names.
        movieBtn?.setOnClickListener { v ->
            if (DataStore.serviceState.canStop) {
                MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.confirm)
                    .setMessage(
                        "检测到您当前正在连接代理，是否断开连接并切换模式？"
                    )
                    .setPositiveButton(R.string.yes) { di, i ->
                        SagerNet.stopService()
                        // Runs after stopService returns, so the new mode is written about half a
                        // second after the stop request; finish is also called inside this
                        // coroutine.
                        GlobalScope.launch {
                            delay(500)
                            DataStore.proxyModes = "movie"
                            DataStore.proxyApps = true
                            DataStore.individual =
                                "com.youku.phone\ntv.danmaku.bili\ncom.qiyi.video\ncom.tencent.qqlive\ncom.hunantv.imgo.activity\ncom.tencent.mm"
                            finish()
                        }
                    }
                    .setNegativeButton(R.string.no, null)
                    .show()
            } else {
                DataStore.proxyModes = "movie"
                DataStore.proxyApps = true
                DataStore.individual =
                    "com.youku.phone\ntv.danmaku.bili\ncom.qiyi.video\ncom.tencent.qqlive\ncom.hunantv.imgo.activity\ncom.tencent.mm"
                finish()
            }

        }

        // Game mode needs VIP and routes a single package name through per-app proxying.
        gameBtn?.setOnClickListener { v ->
            if (isVip) {
                if (DataStore.serviceState.canStop) {
                    MaterialAlertDialogBuilder(this)
                        .setTitle(R.string.confirm)
                        .setMessage(
                            "检测到您当前正在连接代理，是否断开连接并切换模式？"
                        )
                        .setPositiveButton(R.string.yes) { di, i ->
                            SagerNet.stopService()
                            GlobalScope.launch {
                                delay(500)
                                DataStore.proxyModes = "game"
                                DataStore.proxyApps = true
                                DataStore.individual =
                                    "com.tencent.tmgp.sgame"
                                finish()
                            }
                        }
                        .setNegativeButton(R.string.no, null)
                        .show()
                } else {
                    DataStore.proxyModes = "game"
                    DataStore.proxyApps = true
                    DataStore.individual =
                            "com.tencent.tmgp.sgame"
                    finish()

                }
            }else{
                // For non-VIP users, the positive button returns RESULT_OK with the launching
                // intent and closes, so the caller decides what happens next.
                MaterialAlertDialogBuilder(this)
                        .setTitle("提示")
                        .setMessage(
                                "游戏模式为VIP专属模式，开通即可使用"
                        )
                        .setPositiveButton("前往开通") { di, i ->
                            setResult(RESULT_OK, intent)
                            finish()
                        }
                        .setNegativeButton("取消", null)
                        .show()
            }
        }

        // World mode needs VIP and, unlike the other modes, turns per-app proxying off and clears
        // the package list.
        worldBtn?.setOnClickListener { v ->
            if (isVip) {
                if (DataStore.serviceState.canStop) {
                    MaterialAlertDialogBuilder(this)
                            .setTitle(R.string.confirm)
                            .setMessage(
                                    "检测到您当前正在连接代理，是否断开连接并切换模式？"
                            )
                            .setPositiveButton(R.string.yes) { di, i ->
                                SagerNet.stopService()
                                GlobalScope.launch {
                                    delay(500)
                                    DataStore.proxyModes = "world"
                                    DataStore.proxyApps = false
                                    DataStore.individual =
                                            ""
                                    finish()
                                }
                            }
                            .setNegativeButton(R.string.no, null)
                            .show()
                } else {
                    DataStore.proxyModes = "world"
                    DataStore.proxyApps = false
                    DataStore.individual =
                            ""
                    finish()

                }
            }else{
                MaterialAlertDialogBuilder(this)
                        .setTitle("提示")
                        .setMessage(
                                "全球代理模式为VIP专属模式，开通即可使用"
                        )
                        .setPositiveButton("前往开通") { di, i ->
                            setResult(RESULT_OK, intent)
                            finish()
                        }
                        .setNegativeButton("取消", null)
                        .show()
            }
        }

        // Any stored value other than "game" or "world", including one never set, highlights the
        // movie button.
        val proxyModes = DataStore.proxyModes
        if (proxyModes == "game") {
            gameBtn!!.background =
                ContextCompat.getDrawable(this, R.drawable.border)
        } else if (proxyModes == "world") {
            worldBtn!!.background =
                ContextCompat.getDrawable(this, R.drawable.border)
        } else {
            movieBtn!!.background =
                ContextCompat.getDrawable(this, R.drawable.border)
        }
    }


    override fun onStart() {
        super.onStart()
        isAllProxy = false
        // The rule is read again and the VIP check is re-sent each time the screen becomes
        // visible.
        ruleEntity = SagerDatabase.rulesDao.getById(2L)
        getProxyListData()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Falls back to finish when the framework can't navigate up, and always reports the event
        // as handled.
        if (!super.onSupportNavigateUp()) finish()
        return true
    }


    /**
     * Covers three cases. If the service is running with per-app proxying on, it asks first, then
     * stops the service, turns per-app off and disables the rule without a reload. If the service
     * is running with per-app off, it disables the rule and reloads the service in the background
     * while finishing at once. If the service is not running, it turns per-app off and disables
     * the rule without a reload.
     */
    fun setAllProxy() {

        if (DataStore.serviceState.canStop) {
            if (DataStore.proxyApps) {
                MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.confirm)
                    .setMessage(
                        "检测到您当前正在连接代理，是否断开连接并保存配置？"
                    )
                    .setPositiveButton(R.string.yes) { di, i ->
                        SagerNet.stopService()
                        setResult(RESULT_OK, intent)
                        GlobalScope.launch {
                            delay(500)
                            DataStore.proxyApps = false
                            closeEntityEnable(false)
                            finish()
                        }
                    }
                    .setNegativeButton(R.string.no, null)
                    .show()
            } else {
                GlobalScope.launch {
                    closeEntityEnable(true)
                }
                finish()
            }
        } else {
            DataStore.proxyApps = false
            GlobalScope.launch {
                closeEntityEnable(false)
            }
            finish()
        }

    }


    /**
     * Returns early when the rule was not loaded or is already disabled. Otherwise it saves the
     * rule as disabled through ProfileManager and reloads the service only when isReload is true.
     */
    suspend fun closeEntityEnable(isReload: Boolean) {
        if ( ruleEntity?.enabled != true) {
            return
        }
        ruleEntity?.enabled = false
        ProfileManager.updateRule(ruleEntity!!)
        if (isReload) SagerNet.reloadService()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Logs every result at error level under the "VPNServices" tag.
        Log.e("VPNServices", "onActivityResult----${requestCode}----${resultCode}---$data")
        if (requestCode == MODE_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK, intent)
        }
    }

    /**
     * Asks for page 1 with 20 entries, newest assignTime first, and reads only regionCode. A match
     * sets isVip true, and this method never sets it back to false.
     */
    fun getProxyListData() {
        HttpRequest.getAsync(
            "/api/ec/circuit/app/list?page=1&pageSize=20&orderBy=assignTime&orderType=DESC",
            object : RequestCallback {
                override fun onSuccess(response: ResponseData) {
                    // Both casts are unchecked; each element is expected to be a map keyed by
                    // field name.
                    val list = response.data as List<*>?
                    val data = response.data as List<Map<String, Any>>
                    for (map in data) {
                        if (map["regionCode"] == "VIP-FastHorse") {
                            isVip = true
                        }
                    }
                }

                // Errors are ignored, so isVip keeps its earlier value.
                override fun onError(message: String) {
                }
            })
    }

}
