/*
 * Drives the main screen of a VPN client that runs on a paid account: it binds to the background
 * proxy service, switches between three tab fragments and shows connection state, quota and red
 * packet rewards. A connect tap starts a chain of calls: a login check, a country data request,
 * setProxy to build a profile from DataStore.proxyCode, then getFreeMealData and reloadFreeLineUI,
 * which launch or reload the VPN only when the quota allows it. State changes from the service
 * arrive through stateChanged and changeState, which store the state in DataStore.serviceState.
 * Other methods read canStop and connected from there. A connected state starts an IP lookup, then
 * reloadConnectedUI and a one-second timer that reports a heartbeat every ten ticks. Server
 * replies come back on background threads, so every view update is sent back with runOnUiThread or
 * lifecycleScope on Dispatchers.Main.
 */
package io.nekohasekai.sagernet.ui

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.RemoteException
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceDataStore

import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson

import io.nekohasekai.sagernet.R
import io.nekohasekai.sagernet.SagerNet
import io.nekohasekai.sagernet.aidl.ISagerNetService
import io.nekohasekai.sagernet.aidl.SpeedDisplayData
import io.nekohasekai.sagernet.aidl.TrafficData
import io.nekohasekai.sagernet.bg.BaseService
import io.nekohasekai.sagernet.bg.SagerConnection
import io.nekohasekai.sagernet.database.DataStore
import io.nekohasekai.sagernet.database.GroupManager
import io.nekohasekai.sagernet.database.LocaleManager
import io.nekohasekai.sagernet.database.ProfileManager
import io.nekohasekai.sagernet.database.RuleEntity
import io.nekohasekai.sagernet.database.SagerDatabase
import io.nekohasekai.sagernet.database.preference.OnPreferenceDataStoreChangeListener
import io.nekohasekai.sagernet.group.GroupInterfaceAdapter
import io.nekohasekai.sagernet.group.RawUpdater
import io.nekohasekai.sagernet.http.HttpRequest
import io.nekohasekai.sagernet.http.RequestCallback
import io.nekohasekai.sagernet.http.ResponseData
import io.nekohasekai.sagernet.ktx.app
import io.nekohasekai.sagernet.ktx.runOnDefaultDispatcher
import io.nekohasekai.sagernet.ui.home.DetectionActivity
import io.nekohasekai.sagernet.ui.home.HomeFragment
import io.nekohasekai.sagernet.ui.home.ProxyLineActivity
import io.nekohasekai.sagernet.ui.mine.AgreementActivity
import io.nekohasekai.sagernet.ui.mine.CouponActivity
import io.nekohasekai.sagernet.ui.mine.InviteFriendActivity
import io.nekohasekai.sagernet.ui.mine.MineFragment
import io.nekohasekai.sagernet.ui.mine.RechargeActivity
import io.nekohasekai.sagernet.ui.mine.RedbagActivity
import io.nekohasekai.sagernet.ui.mine.VersionUpdateActivity
import io.nekohasekai.sagernet.ui.redbag.RedbagFragment
import io.nekohasekai.sagernet.ui.redbag.RedbagHistoryActivity

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

import kotlin.random.Random

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONArray
import org.json.JSONObject

/**
 * Receives service state, traffic and selector callbacks through SagerConnection.Callback, and
 * preference changes from DataStore.configurationStore, which it registers for in onCreate and
 * unregisters in onDestroy.
 */
class MainActivitys : ThemedActivity(),
    SagerConnection.Callback,
    OnPreferenceDataStoreChangeListener {

    // 首次启动标志
    private var isFirstStart = true

    // 红包
    var _redbagBgView: FrameLayout? = null
    /**
     * Tapping this animated image starts the claim sequence set up in onCreate; showRedbagAlert
     * reveals it together with _redbagBgView.
     */
    var _redbagRainView: ImageView? = null
    /**
     * The opened-packet image, made visible only for the one-second pause after a tap on the rain
     * view.
     */
    var _redbagView: ImageView? = null

    // loading
    var _loadingView: LinearLayout? = null
    /**
     * Found in onCreate but not written by the code of this class.
     */
    var _progressTextView: TextView? = null

    // controls
    private var toggleGroup: MaterialButtonToggleGroup? = null
    private var homeFragment: HomeFragment? = null
    private var redbagFragment: RedbagFragment? = null
    private var mineFragment: MineFragment? = null
    /**
     * The fragment currently visible in R.id.container; switchFragment compares against it to skip
     * a repeated selection and hides it when another tab is shown.
     */
    private var showFragment: Fragment? = null

    // tab1
    private var _statusTextView: TextView? = null
    private var _newIpTextView: TextView? = null
    private var _tipsTextView: LinearLayout? = null
    var _lineTextView: TextView? = null
    var _modeTextView: TextView? = null
    var _vipTextView: TextView? = null
    private var _pingTextView: TextView? = null
    private var _connectBtn: MaterialButton? = null
    private var _usableTimeTextView: TextView? = null
    private var _usableTimeBtn: LinearLayout? = null
    private var _detectionBtn: LinearLayout? = null
    /**
     * Child position of the last checked toggle button, passed to switchFragment, where 0, 1 and 2
     * select the home, red packet and mine fragments.
     */
    private var selectIndex: Int = 0

    // data
    private var flowList = mutableListOf<String>()
    /**
     * Circuit entry whose regionCode matches regionCode, or null when none matched; getVipData
     * clears it before each fetch, and goToModePage uses null to choose between buying and
     * renewing.
     */
    var vipData: Map<String, Any?>? = null
    /**
     * Request codes that onActivityResult matches to tell a line selection result from a mode page
     * result.
     */
    private val LINE_CODE = 888
    private val MODE_CODE = 999
    private var currentMode = "";
    private var currentCity = "";

    /**
     * Replaced by the result of urlTest each time startConnectTimer runs.
     */
    private var elapsed: Int = 50

    private var isSendEvent: Boolean = false
    /**
     * While true, reloadConnectedUI sends an immediate heartbeat with zero traffic; every stop
     * path in this class sets it to true before stopping the service.
     */
    private var isSendSuccessEvent: Boolean = true
    /**
     * Latest quota map, from /api/ec/freeway/user or from a non-empty heartbeat reply;
     * reloadFreeLineUI reads durationType, periodType, limitType, userStatus, duration and
     * limitUpper from it.
     */
    private var freeMealData: Map<String, Any?>? = null
    private var userStatus = "NORMAL"   //用户状态
    private var limitType = "UNLIMITED"
    /**
     * Usage summary built by reloadFreeLineUI and shown in the calculation rule dialog of the
     * usable-time button.
     */
    private var mealTimeString = ""
    /**
     * Selects the matching circuit in getVipData and is sent as the region in both order bodies.
     */
    private var regionCode = "VIP_GLOBAL_ACCELERATION"

    /**
     * Binding to the background service; onStart and onStop switch its connection id, and
     * onBinderDied drops and rebuilds the binding.
     */
    val connection = SagerConnection(2, true)
    /**
     * Registered as a field initializer because the Activity Result API needs registration before
     * the activity starts; reloadFreeLineUI launches it to start the VPN when no service is
     * running, and its result callback is empty.
     */
    val connect: ActivityResultLauncher<Void?> =
        registerForActivityResult(VpnRequestActivity.StartService()) {}

    /**
     * Sets up once: stores device info when absent, wires the red packet overlay and the tabs,
     * shows the first tab, checks a stored login with the server, checks for updates, binds the
     * service and seeds the routing rules.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        //写入本地
        if (DataStore.clientInfo == "") {

            // Device details are written to DataStore.clientInfo only when nothing is stored yet,
            // so later launches keep the first value.
            val androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            val osVersion = Build.VERSION.RELEASE

            val deviceInfo =
                JSONObject().apply {
                    put("platform", "Android")
                    put("dveiceID", androidId)
                    put("manufacturer", manufacturer)
                    put("model", model)
                    put("version", osVersion)
                }

            DataStore.clientInfo = deviceInfo.toString()


        }

        _redbagBgView = findViewById(R.id.redbag_bg_view)
        _redbagRainView = findViewById(R.id.redbag_rain_view)
        _redbagView = findViewById(R.id.redbag_view)
        // Both overlay images are animated GIFs fetched from the configured server through Glide,
        // whose requests are tied to this activity's lifecycle.
        Glide.with(this)
            .asGif()
            .load("${DataStore.serverAddress}/api/sfs/file/download?token=9k00001y4ybo") // URL地址
            .into(_redbagRainView!!) // ImageView控件
        Glide.with(this)
            .asGif()
            .load("${DataStore.serverAddress}/api/sfs/file/download?token=9k00001y4ybj") // URL地址
            .into(_redbagView!!) // ImageView控件
        // Shows the opened packet, waits one second off the main thread, hides the whole overlay
        // on the UI thread, then claims the record ids that getRedbagList gathered into flowList.
        _redbagRainView?.setOnClickListener {
            _redbagView?.visibility = View.VISIBLE
            GlobalScope.launch {
                delay(1000L)
                runOnUiThread {
                    _redbagBgView?.visibility = View.INVISIBLE
                    _redbagRainView?.visibility = View.INVISIBLE
                    _redbagView?.visibility = View.INVISIBLE
                }
                openRedbagRequest()
            }
        }
        _loadingView = findViewById(R.id.loading_view)
        _progressTextView = findViewById(R.id.progress_text_view)

        // An empty listener consumes taps, so views under the loading overlay can't be used while
        // a download is running.
        _loadingView?.setOnClickListener {}

        toggleGroup = findViewById(R.id.toggle_group)
        // The listener fires for both checked and unchecked buttons, but only a checked event
        // updates selectIndex and recolors every child, making the selected tab white and the rest
        // black. switchFragment runs on both events and returns early when the fragment is already
        // shown.
        toggleGroup!!.addOnButtonCheckedListener { _, checkedId, isChecked ->
            for (j in 0 until toggleGroup!!.childCount) {
                val btn = toggleGroup!!.getChildAt(j) as MaterialButton
                if (isChecked) {
                    if (btn.id == checkedId) {
                        selectIndex = j
                        btn.setTextColor(Color.WHITE)
                        btn.iconTint = ColorStateList.valueOf(Color.WHITE)
                    } else {
                        btn.setTextColor(Color.BLACK)
                        btn.iconTint = ColorStateList.valueOf(Color.BLACK)
                    }
                }

            }
            switchFragment(selectIndex)
        }

        // Checking the first tab fires the listener above, which makes the first fragment visible
        // on launch.
        toggleGroup!!.check(R.id.tab1)

        // A stored login counts only when the flag is set and the cookie is non-empty;
        // getLoginData then asks the server whether the session is still valid.
        val kpyLogin = DataStore.configurationStore.getBoolean("kpyLogin") ?: false
        val cookie = DataStore.configurationStore.getString("kypCookie") ?: ""
        if (kpyLogin && cookie != "") {
            getLoginData()
        }
        // Passing true lets the update dialog appear even when the update isn't forced.
        getVersionData(true)
        connection.connect(this, this)
        DataStore.configurationStore.registerChangeListener(this)
        GroupManager.userInterface = GroupInterfaceAdapter(this)
        // setAtRules suspends on database calls, so it runs on the default dispatcher rather than
        // the main thread.
        runOnDefaultDispatcher { setAtRules() }

    }

    /**
     * Back presses are consumed without calling super, so this activity is not finished by the
     * back key.
     */
    override fun onBackPressed() {
    }

    override fun onStart() {
        // The connection id is switched before super.onStart; onStop switches it back.
        connection.updateConnectionId(2)
        super.onStart()
        // When another screen set reloadLine, the chosen line is cleared by setting selectedProxy
        // to 0 and emptying proxyCode, and the flag is reset so this runs only once per request.
        if (DataStore.configurationStore.getBoolean("reloadLine") == true) {
            _lineTextView?.text = app.getString(R.string.connection_line_prompt)
            DataStore.selectedProxy = 0
            DataStore.proxyCode = ""
            DataStore.configurationStore.putBoolean("reloadLine", false)
        }
        //UI
        if (_connectBtn == null) {
            // Home tab views are looked up after super.onStart, from the fragment in
            // R.id.container. The null check on _connectBtn means the listeners are attached once
            // and not again on later starts.
            val fragment = supportFragmentManager.findFragmentById(R.id.container)
            _connectBtn = fragment?.view?.findViewById(R.id.connect_btn)
            // While the service can stop, a tap disconnects. Otherwise, after a login check, the
            // country data request starts the connect flow through ConnectRequestCallback.
            _connectBtn?.setOnClickListener {
                if (DataStore.serviceState.canStop) {
                    Log.e("VPNServices", "VPN点击断开")
                    isSendEvent = true
                    isSendSuccessEvent = true
                    SagerNet.stopService()
                } else if (checkLogin()) {
                    HttpRequest.getCountryDataAsync(ConnectRequestCallback(this))
                }

            }
            _statusTextView = fragment?.view?.findViewById(R.id.status_textView)
            _newIpTextView = fragment?.view?.findViewById(R.id.newIp_textView)
            _tipsTextView = fragment?.view?.findViewById(R.id.tips_textView)
            _lineTextView = fragment?.view?.findViewById(R.id.line_textView)
            _pingTextView = fragment?.view?.findViewById(R.id.ping_textView)
            _usableTimeTextView = fragment?.view?.findViewById(R.id.usable_time_textView)
            _detectionBtn = fragment?.view?.findViewById(R.id.detection_btn)
            _detectionBtn?.setOnClickListener { goToDetectionPage() }
            _usableTimeBtn = fragment?.view?.findViewById(R.id.usable_time_btn)

            // Shows the usage text built by reloadFreeLineUI.
            _usableTimeBtn?.setOnClickListener {
                MaterialAlertDialogBuilder(this).setTitle(app.getString(R.string.calculation_rule))
                    .setMessage(mealTimeString)
                    .setPositiveButton(app.getString(R.string.i_got_it), null).show()
            }
        }
        if (DataStore.configurationStore.getBoolean("reloadLine") == true) {
            _lineTextView?.text = app.getString(R.string.connection_line_prompt)
            DataStore.selectedProxy = 0
            DataStore.proxyCode = ""
            DataStore.configurationStore.putBoolean("reloadLine", false)
        } else if (DataStore.selectedProxy.toString() != "0" && isFirstStart == true) {
            isFirstStart = false

            _lineTextView?.text = DataStore.proxyUUID
        }
    }

    /**
     * Passes this activity, not the given context, to LocaleManager.
     */
    fun setLocale(context: Context, language: String) {
        LocaleManager.setAppLocale(this, language)

    }

    fun getCurrentDeviceLanguage(context: Context): String {
        // From API 24 the first entry of the configuration's locale list is used; older versions
        // read the deprecated single locale. Only the language code is returned, for example "en".
        val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.resources.configuration.locales.get(0)
        } else {
            @Suppress("DEPRECATION")
            context.resources.configuration.locale
        }
        return locale.language
    }

    /**
     * Returns true only when the login flag is set and the cookie is non-empty. Otherwise it opens
     * the login screen as a side effect, so callers only need to return on false.
     */
    fun checkLogin(): Boolean {
        val kpyLogin = DataStore.configurationStore.getBoolean("kpyLogin") ?: false
        val cookie = DataStore.configurationStore.getString("kypCookie") ?: ""
        if (kpyLogin && cookie != "") {
            return true
        } else {
            goToLogin()
            return false
        }
    }

    /**
     * 1 checks tab1 and 2 checks tab2; every other value checks tab4. Checking fires the toggle
     * listener, which switches the fragment.
     */
    fun checkTab(tab: Int) {
        when (tab) {
            1 -> toggleGroup!!.check(R.id.tab1)
            2 -> toggleGroup!!.check(R.id.tab2)
            else -> toggleGroup!!.check(R.id.tab4)
        }
    }

    /**
     * Results are processed only while logged in; otherwise they are dropped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val kpyLogin = DataStore.configurationStore.getBoolean("kpyLogin") ?: false
        val cookie = DataStore.configurationStore.getString("kypCookie") ?: ""
        if (kpyLogin && cookie != "") {
            Log.e(
                "VPNServices",
                "onActivityResult" + "----" + requestCode + "----" + resultCode + "---" + data
            )
            // A line result stores the returned line code and id, marks the line as free with the
            // free-time display on, then builds the profile with setProxy off the main thread,
            // which takes the 500 ms pause.
            if (requestCode == LINE_CODE && resultCode == RESULT_OK) {
                //线路code返回
                DataStore.proxyCode = data?.getStringExtra("wiringCode").toString()
                DataStore.proxyUUID = data?.getStringExtra("resourceUUID").toString()
                _lineTextView?.text = DataStore.proxyUUID
                DataStore.lineType = "FREE_LINE"
                DataStore.showFreeTime = true

                GlobalScope.launch {
                    setProxy(false)
                }
            } else if (requestCode == MODE_CODE && resultCode == RESULT_OK) {
                //模式设置返回
                checkTab(2)
            }
        }
    }

    /**
     * Makes sure rule rows 1 and 2 exist, creating each one that is missing, so running it again
     * on later launches adds nothing.
     */
    suspend fun setAtRules() {
        var ruleEntity = SagerDatabase.rulesDao.getById(1)
        if (ruleEntity == null) {
            // The first rule is enabled and carries a fixed domain with outbound -1L.
            val rule = RuleEntity(
                name = "atRule", domains = "domain:console.service.example", outbound = -1L,
                enabled = true
            )
            // nextOrder gives the next position in the rule order; when it returns null, a fixed
            // order is used, 1L here and 2L for the second rule.
            rule.userOrder = SagerDatabase.rulesDao.nextOrder() ?: 1L
            rule.id = SagerDatabase.rulesDao.createRule(rule)


            // Once the row has its id, NotifyRuleAdded is run for it inside
            // ProfileManager.ruleIterator.
            ProfileManager.ruleIterator { NotifyRuleAdded(rule)(this) }
        }

        ruleEntity = SagerDatabase.rulesDao.getById(2)
        if (ruleEntity == null) {
            // The second rule starts disabled, with no domains and outbound 0L.
            val rule = RuleEntity(name = "domainRule", domains = "", outbound = 0L, enabled = false)
            rule.userOrder = SagerDatabase.rulesDao.nextOrder() ?: 2L
            rule.id = SagerDatabase.rulesDao.createRule(rule)


            ProfileManager.ruleIterator { NotifyRuleAdded(rule)(this) }

        }
    }

    /**
     * Turns DataStore.proxyCode into the selected profile, then refreshes the quota. isMode false
     * adds a 500 ms pause before that.
     */
    suspend fun setProxy(isMode: Boolean) {
        if (DataStore.proxyCode.isBlank()) {
            // A blank proxy code only shows a snackbar; the quota refresh below still runs.
            snackbar(getString(R.string.clipboard_empty)).show()
        } else {
            // Only the first parsed profile is used; first() throws NoSuchElementException when
            // parsing yields nothing.
            val proxies = RawUpdater.parseRaw(DataStore.proxyCode)
            val proxy = proxies.first()

            val targetId = DataStore.selectedGroupForImport()
            // The new profile is created before the old one is deleted, and the delete still uses
            // the previous selectedProxy. If selectedProxy were changed first, the new profile
            // would be deleted.
            val currentEntity = ProfileManager.createProfile(targetId, proxy)
            ProfileManager.deleteProfile(targetId, DataStore.selectedProxy)
            DataStore.displayName = currentEntity.displayName()
            DataStore.selectedProxy = currentEntity.id

        }
        if (isMode == false) {
            delay(500L)
        }
        // isConnect is true only when the service is already running, so a new line reloads the
        // live connection; otherwise getFreeMealData refreshes the quota display.
        if (DataStore.serviceState.canStop) {
            getFreeMealData(true)
        } else {
            getFreeMealData(false)
        }
    }

    /**
     * Creates each tab fragment on first use, with a tab label argument, then shows it and hides
     * the one shown before. Any index other than 0, 1 or 2 throws IllegalStateException.
     */
    private fun switchFragment(v: Int) {
        var now: Fragment? = null
        when (v) {
            0 -> {
                if (homeFragment == null) {
                    homeFragment = HomeFragment()
                    val bundle = Bundle()
                    bundle.putString("tab", "首页")
                    homeFragment?.setArguments(bundle)
                }
                now = homeFragment

            }

            1 -> {
                if (redbagFragment == null) {
                    redbagFragment = RedbagFragment()
                    val bundle = Bundle()
                    bundle.putString("tab", "流量红包")
                    redbagFragment?.setArguments(bundle)
                }
                now = redbagFragment
            }

            2 -> {
                if (mineFragment == null) {
                    mineFragment = MineFragment()
                    val bundle = Bundle()
                    bundle.putString("tab", "我的")
                    mineFragment?.setArguments(bundle)
                }
                // The mine fragment refreshes its content each time it is selected, not only when
                // it is created.
                mineFragment?.updateUI()
                now = mineFragment
            }

            else -> {
                throw IllegalStateException("下标不符合预期")
            }
        }
        // Selecting the tab that is already shown changes nothing, which also absorbs the extra
        // call the toggle listener makes for unchecked buttons.
        if (now == null) return;
        // 两次选中同一个fragment
        if (now == showFragment) return;

        val ft = supportFragmentManager.beginTransaction()
        // A fragment is added to the container only once; later selections just show and hide it,
        // so its views and state are kept.
        if (!now.isAdded) {
            ft.add(R.id.container, now)
        }

        ft.show(now)
        showFragment?.let {
            ft.hide(it)
        }

        showFragment = now

        // commitAllowingStateLoss does not throw when this runs after the activity state was
        // saved; in that case the change may be lost.
        ft.commitAllowingStateLoss()
    }

    /**
     * Opens the login screen, hides the usable-time button, and stops a running service so no
     * connection stays up without a login.
     */
    fun goToLogin() {
        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)

        runOnUiThread {
            _usableTimeBtn?.visibility = View.INVISIBLE
        }
        if (DataStore.serviceState.canStop) {
            isSendSuccessEvent = true
            SagerNet.stopService()
        }
    }

    fun goToLineList() {
        val intent = Intent(this, ProxyLineActivity::class.java)
        startActivityForResult(intent, LINE_CODE)
    }

    /**
     * After the login check, asks for confirmation, then calls payAction when vipData is null and
     * renewAction when a matching circuit is known.
     */
    fun goToModePage() {
        if (checkLogin() == false) {
            return
        }
        val title = if (vipData == null) {
            app.getString(R.string.open)
        } else {
            app.getString(R.string.renew)
        }
        MaterialAlertDialogBuilder(this).setTitle(R.string.confirm)
            .setMessage(app.getString(R.string.open_membership, 10, title))
            .setPositiveButton(R.string.yes) { _, _ ->
                if (vipData == null) {
                    payAction()
                } else {
                    renewAction()
                }
            }.setNegativeButton(R.string.no, null).show()
    }

    //红包领取记录
    fun goToRedbagHistoryPage(type: String) {
        if (checkLogin() == false) {
            return
        }
        val intent = Intent(this, RedbagHistoryActivity::class.java)
        intent.putExtra("type", type)
        startActivity(intent)
    }

    /**
     * Unlike the account pages, detection, version, agreement, red packet and invite pages open
     * without a login check.
     */
    fun goToDetectionPage() {
        val intent = Intent(this, DetectionActivity::class.java)
        startActivity(intent)
    }

    //我的页面跳转
    fun goToRechargePage() {
        if (checkLogin() == false) {
            return
        }
        val intent = Intent(this, RechargeActivity::class.java)
        startActivity(intent)
    }

    fun goToCouponPage() {
        if (checkLogin() == false) {
            return
        }
        val intent = Intent(this, CouponActivity::class.java)
        startActivity(intent)
    }

    fun goToVersionPage() {
        val intent = Intent(this, VersionUpdateActivity::class.java)
        startActivity(intent)
    }

    fun goToAgreementPage() {
        val intent = Intent(this, AgreementActivity::class.java)
        startActivity(intent)
    }

    fun goToRedbagPage() {
        val intent = Intent(this, RedbagActivity::class.java)
        startActivity(intent)
    }

    fun goToInvitePage() {
        val intent = Intent(this, InviteFriendActivity::class.java)
        startActivity(intent)
    }

    //界面ui相关（红包）
    fun showRedbagAlert() {
        _redbagBgView?.visibility = View.VISIBLE
        _redbagRainView?.visibility = View.VISIBLE
    }

    /**
     * Asks the server for unclaimed manual awards and keeps their record ids in flowList for
     * openRedbagRequest.
     */
    fun getRedbagList() {
        HttpRequest.getAsync(
            "/api/promotion/user-raffle/award-record?awardStatus=CREATE&distributionType=MANUAL&platformType=GLOBAL_ACCELERATION&activityIds=ActiveUserRaffle&activityIds=FreewaySignIn",
            object : RequestCallback {
                override fun onSuccess(data: ResponseData) {
                    // Only a non-empty list replaces flowList and shows the overlay; an empty one
                    // leaves the earlier ids and the overlay as they were.
                    if ((data.data as List<Map<String, Any>>).size > 0) {
                        flowList.clear()
                        for (item in data.data as List<Map<String, Any>>) {
                            flowList.add(item["recordId"].toString())
                        }
                        runOnUiThread { showRedbagAlert() }
                    }
                }

                override fun onError(msg: String) {
                    Log.e("httprequest", "onSuccess: " + msg)
                }
            },
        )
    }

    /**
     * vipData is cleared before the request, so it stays null if the call fails or no entry
     * matches.
     */
    fun getVipData() {
        vipData = null
        HttpRequest.getAsync(
            "/api/ec/circuit/app/list?page=1&pageSize=20&orderBy=assignTime&orderType=DESC",
            object : RequestCallback {
                override fun onSuccess(data: ResponseData) {
                    // Every matching entry overwrites vipData, so the last match in the page of 20
                    // wins.
                    for (item in data.data as List<Map<String, Any>>) {
                        if (item["regionCode"] == regionCode) {
                            vipData = item
                        }
                    }
                    // The mine fragment is redrawn on the main thread because this callback may
                    // run elsewhere.
                    lifecycleScope.launch(Dispatchers.Main) { mineFragment?.updateUI() }
                }

                override fun onError(msg: String) {
                    lifecycleScope.launch(Dispatchers.Main) {
                        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
                    }

                    // A login failure is recognised by comparing the error text with the
                    // login_failure string; it then sends the user to log in.
                    if (msg == app.getString(R.string.login_failure)) {
                        goToLogin()
                    }
                }
            },
        )
    }

    /**
     * Builds a one-month package order for regionCode and posts it; the success and error handlers
     * run on the main thread.
     */
    fun payAction() {
        val userId = DataStore.configurationStore.getString("userId")
        val prodParams = JSONObject()

        prodParams.put("autoRenew", "None")
        prodParams.put("usedDays", 30)
        prodParams.put("region", regionCode)
        prodParams.put("salePattern", "package")
        prodParams.put("packageSpec", "包月套餐")
        prodParams.put("packageSpecCategory", "CIRCUIT_PACKAGE")

        val prod = JSONObject()
        prod.put("prodConfigJson", prodParams)

        val configParams = JSONObject()
        val packageSpecParams = mapOf("packageSpec" to "包月套餐")
        configParams.put("billItem", "PREPAID")
        configParams.put("configItem", "共享线路")
        // configJson is sent as a string that holds JSON, while prodConfigJson above is a nested
        // object.
        configParams.put("configJson", Gson().toJson(packageSpecParams))
        configParams.put("itemName", "PACKAGE_SPEC")
        val configParamsArray = JSONArray()
        configParamsArray.put(configParams)
        prod.put("resourceConfigParams", configParamsArray)
        prod.put("ConsumptTranType", "PAYMENT_BEFORE_DELIVERY")
        prod.put("billingCycle", "MONTH")
        prod.put("buyTime", 1)
        prod.put("resourceRelation", "MASTER")
        prod.put("resourceType", "CIRCUIT")
        prod.put("region", regionCode)

        val prodArray = JSONArray()
        prodArray.put(prod)

        val resArray = JSONArray()
        resArray.put("CIRCUIT")

        val json = JSONObject()
        json.put("buyQuantity", 1)
        json.put("configParams", prodArray)
        json.put("orderType", "BUY_PRODUCT")
        json.put("resourceTypes", resArray)
        // The timestamp is in seconds, from dividing milliseconds by 1000.
        json.put("timestamp", System.currentTimeMillis() / 1000)
        json.put("userId", userId)
        HttpRequest.postAsync(
            "/api/prod/prodorder/createOrder.do",
            json,
            object : RequestCallback {
                override fun onSuccess(data: ResponseData) {
                    lifecycleScope.launch(Dispatchers.Main) { PayActionOnSuccess(this@MainActivitys)() }
                }

                override fun onError(msg: String) {
                    lifecycleScope.launch(Dispatchers.Main) { showPayError(msg, this@MainActivitys) }
                }
            },
        )
    }

    /**
     * Posts a renewal order for the circuit in vipData. The !! throws when vipData is null, which
     * goToModePage avoids by calling this only when it is set.
     */
    fun renewAction() {
        val userId = DataStore.configurationStore.getString("userId")
        val configParamsArray = JSONArray()
        val configParams = JSONObject()
        val resourceParams = JSONObject()
        val prodParams = JSONObject()
        resourceParams.put("relation", "MASTER")
        // The renewal names the existing circuit by the resourceUUID of the entry that getVipData
        // matched.
        resourceParams.put("resourceUUID", vipData!!["resourceUUID"].toString())
        resourceParams.put("resourceType", "CIRCUIT")

        prodParams.put("autoRenew", "None")
        prodParams.put("usedDays", 30)
        prodParams.put("region", regionCode)
        prodParams.put("salePattern", "package")
        prodParams.put("packageSpec", "包月套餐")
        prodParams.put("packageSpecCategory", "CIRCUIT_PACKAGE")
        resourceParams.put("configJson", prodParams)

        val configModel = JSONArray()
        configModel.put(resourceParams)

        configParams.put("consumptTranType", "PAYMENT_BEFORE_DELIVERY")
        configParams.put("billingCycle", "MONTH")
        configParams.put("buyTime", 1)
        configParams.put("region", regionCode)
        configParams.put("configModel", configModel)

        val resArray = JSONArray()
        resArray.put("CIRCUIT")
        configParams.put("resourceTypes", resArray)

        configParamsArray.put(configParams)

        val json = JSONObject()
        json.put("configParams", configParamsArray)
        json.put("orderType", "RENEW_PRODUCT")
        json.put("timestamp", System.currentTimeMillis() / 1000)
        json.put("userId", userId)

        HttpRequest.postAsync(
            "/api/prod/prodorder/createOrder.do",
            json,
            object : RequestCallback {
                override fun onSuccess(data: ResponseData) {
                    lifecycleScope.launch(Dispatchers.Main) { RenewActionOnSuccess(this@MainActivitys)() }
                }

                override fun onError(msg: String) {
                    lifecycleScope.launch(Dispatchers.Main) { RenewActionOnError(msg, this@MainActivitys)() }
                }
            },
        )
    }

    /**
     * Sends every id in flowList in one claim; an empty flowList sends an empty recordIds array.
     */
    fun openRedbagRequest() {
        val idArr = JSONArray()
        for (item in flowList) {
            idArr.put(item)
        }
        val json = JSONObject()
        json.put("recordIds", idArr)
        HttpRequest.putAsync(
            "/api/promotion/user-raffle/award-record/receive",
            json,
            object : RequestCallback {
                override fun onSuccess(data: ResponseData) {
                    // The reply is cast to a map with a resultList, and a missing or differently
                    // shaped value throws ClassCastException inside the callback.
                    var red = data.data as Map<String, Any>
                    Log.e("httprequest", "onSuccess: " + data.data)
                    var list = red["resultList"] as List<Map<String, Any>>
                    var res = 0
                    for (item in list) {
                        if (item["success"] == true) {
                            var awardRecord = item["userAwardRecord"] as Map<String, Any>
                            // awardContent is converted with integer division by 1024 twice, so
                            // 104857600 becomes 100 and 500000 becomes 0. Only entries with
                            // success true count.
                            var num = awardRecord["awardContent"].toString().toInt() / 1024 / 1024
                            res += num
                        }
                    }
                    // A total of 0, whether because nothing succeeded or because every award was
                    // under one unit, shows the failure message.
                    var alertStr =
                        if (res > 0) app.getString(R.string.traffic_red_envelope_prompt, res)
                        else app.getString(R.string.traffic_red_packet_failure)
                    runOnUiThread {
                        MaterialAlertDialogBuilder(this@MainActivitys)
                            .setTitle(app.getString(R.string.traffic_packet)).setCancelable(false)
                            .setMessage(alertStr)
                            .setPositiveButton(app.getString(R.string.i_got_it)) { _, _ -> }.show()
                    }
                }

                override fun onError(msg: String) {
                    runOnUiThread {
                        MaterialAlertDialogBuilder(this@MainActivitys)
                            .setTitle(app.getString(R.string.traffic_packet)).setCancelable(false)
                            .setMessage(app.getString(R.string.traffic_red_packet_failure))
                            .setPositiveButton(app.getString(R.string.i_got_it)) { _, _ -> }.show()
                    }
                }
            },
        )
    }

    /**
     * Runs only when a stored login exists. A false reply shows a toast and sends the user to log
     * in. Any other reply reports the launch event and loads red packets and VIP data.
     */
    fun getLoginData() {
        HttpRequest.getAsync("/userApi/portal/isLogin.do", object : RequestCallback {
            override fun onSuccess(data: ResponseData) {
                if (data.data == false) {
                    runOnUiThread {
                        Toast
                            .makeText(
                                applicationContext,
                                app.getString(R.string.login_failure),
                                Toast.LENGTH_SHORT,
                            )
                            .show()
                    }
                    goToLogin()
                } else {
                    HttpRequest.reportUserEvent("LAUNCH_APP", "用户启动APP")
                    getRedbagList()
                    getVipData()
                }
            }

            // Network errors are ignored here, so the stored login stays in use.
            override fun onError(msg: String) {}
        })
    }


    //连接状态变化
    private fun changeState(
        state: BaseService.State,
        msg: String? = null,
        animate: Boolean = false,
    ) {
        // Stores the state in DataStore.serviceState, which the other methods read through canStop
        // and connected.
        DataStore.serviceState = state

        if (state.connected) {
            val displayName = DataStore.displayName.replace("落地：", "", false).drop(4)

            _connectBtn?.text = app.getString(R.string.connecting)
            _tipsTextView?.visibility = View.INVISIBLE
            _connectBtn?.text = app.getString(R.string.disconnect)
            _connectBtn?.icon = ContextCompat.getDrawable(this, R.drawable.home_disconnect)

            // The connected UI and timer are not shown yet; getIpAddress calls reloadConnectedUI
            // after its lookup, if the service is still connected.
            getIpAddress(true, count = 1)
        } else {
            // The enum name is passed, so only Stopped and Idle cancel the connection timer.
            reloadDisconnectedUI(state.toString())
        }
        // Any error message from the service is shown in a snackbar, whatever the state.
        if (msg != null) snackbar(getString(R.string.vpn_error, msg)).show()
    }

    /**
     * Shows a zero elapsed time, then starts the timer that counts up from zero.
     */
    fun reloadConnectedUI() {
        _statusTextView?.text = app.getString(R.string.connected, "00:00:00")
        _detectionBtn?.visibility = View.VISIBLE
        _connectBtn?.text = app.getString(R.string.disconnect)
        _connectBtn?.icon = ContextCompat.getDrawable(this, R.drawable.home_disconnect)

        startConnectTimer()

        if (isSendSuccessEvent) {
            sendHeartData(0, 0)
        }
    }

    private var connectTimer: Timer? = null
    private var connectTime: Int = 0

    /**
     * Only the Stopped and Idle state names stop and drop the timer; other states keep it running
     * while the labels switch to disconnected.
     */
    fun reloadDisconnectedUI(state: String) {
        if (state == "Stopped" || state == "Idle") {
            if (connectTimer != null) {
                connectTimer?.cancel()
                connectTimer = null
            }
        }

        _statusTextView?.text = app.getString(R.string.unconnected)
        _newIpTextView?.text = ""
        _detectionBtn?.visibility = View.INVISIBLE

        _connectBtn?.text = app.getString(R.string.connect)
        _connectBtn?.icon = ContextCompat.getDrawable(this, R.drawable.home_connected)
    }

    /**
     * Calls urlTest first, which throws unless the service is connected and bound. A timer that is
     * already running is kept, so connectTime is reset only when a new timer is created.
     */
    private fun startConnectTimer() {
        elapsed = urlTest()
        if (connectTimer == null) {
            connectTime = 0
            connectTimer = Timer()
            val connectTimerTask = object : TimerTask() {
                override fun run() {
                    connectTime += 1
                    // connectTime 3725 gives hours 1 as "01", minutes 125 / 60 = 2 as "02" and
                    // seconds 5 as "05", shown as 01:02:05; from 10 hours on, the number is used
                    // without padding.
                    val hours: Any =
                        if (connectTime / 3600 < 10) "0" + (connectTime / 3600) else connectTime / 3600
                    val minutes: Any =
                        if (((connectTime % 3600) / 60) < 10) "0" + ((connectTime % 3600) / 60) else ((connectTime % 3600) / 60)
                    val seconds: Any =
                        if (connectTime % 60 < 10) "0" + (connectTime % 60) else (connectTime % 60)

                    //每10秒发送心跳包
                    if (connectTime % 10 == 0) {
                        Log.e("VPNServices", "发送心跳包")
                        reportUpAndDownTraffic()
                    }


                    // TimerTask runs on the timer thread, so the label is set on the UI thread.
                    runOnUiThread {
                        _statusTextView?.text =
                            app.getString(R.string.connected, hours.toString() + ":" + minutes + ":" + seconds)
                    }
                }

            }
            // First tick right away, then one every 1000 ms.
            connectTimer!!.schedule(connectTimerTask, 0, 1000)
        }
    }

    /**
     * Passing null to bindProcessToNetwork clears any network the process was bound to, so its
     * traffic uses the default network again; below Android Q nothing is done.
     */
    fun disableNetworkTraffic() {
        Log.e("HttpRequest", "disableNetworkTraffic: 开始断开")
        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        Log.e("HttpRequest", "disableNetworkTraffic: " + Build.VERSION.SDK_INT)
        Log.e("HttpRequest", "disableNetworkTraffic: 29")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Log.e("HttpRequest", "disableNetworkTraffic: 已断开")
            connectivityManager.bindProcessToNetwork(null)
        }
    }

    private var _ipTextView: TextView? = null
    /**
     * Looks up the public IP with up to four attempts, starting with count 1. When isConnect is
     * true, the reply only leads to reloadConnectedUI, and only if the service is still connected.
     */
    fun getIpAddress(isConnect: Boolean, count: Int) {
        // Each attempt builds its own client with 6 second connect, read and write timeouts.
        val client =
            OkHttpClient.Builder().connectTimeout(6, TimeUnit.SECONDS).readTimeout(6, TimeUnit.SECONDS)
                .writeTimeout(6, TimeUnit.SECONDS).build()
        val request =
            Request
                .Builder()
                .url("https://api.ipify.org")
                .build()
        client.newCall(request).enqueue(
            object : Callback {
                override fun onResponse(call: Call, response: Response) {
                    val responseBody = response.body?.string()
                    runOnUiThread {
                        // The service may have stopped while the lookup ran
                        if (isConnect) {
                            if (DataStore.serviceState.connected) reloadConnectedUI()
                        } else {
                            _ipTextView?.text = "本地IP: $responseBody"
                        }
                    }
                }

                override fun onFailure(call: Call, e: IOException) {
                    // count 1, 2 and 3 start another attempt; after the fourth failure the
                    // connected UI is still shown if the service is up.
                    if (count < 4) {
                        getIpAddress(isConnect, count + 1)
                    } else {
                        runOnUiThread {
                            if (!isConnect) {
                                _ipTextView?.text = "本地IP: 获取失败"
                            } else if (DataStore.serviceState.connected) {
                                reloadConnectedUI()
                            }
                        }
                    }
                }
            })

    }

    private var isShowAlert = false
    var isForce = false
    /**
     * Fetches a version file for the device language and offers an update when its versionCode is
     * higher than the installed one.
     */
    fun getVersionData(isFirst: Boolean) {
        // Only the language "zh" selects the "cn" file; every other language uses "en".
        val language =
            if (Locale.getDefault().language == "zh") "cn"
            else "en"
        val client = OkHttpClient()
        val request =
            Request
                .Builder()
                .url("https://www.app-updates.example/client/app/$language/down/version.txt")
                .build()
        client.newCall(request).enqueue(
            object : Callback {
                override fun onResponse(call: Call, response: Response) {
                    val resBody = response.body?.string()
                    if (resBody == null) return

                    val jsonMap = Gson().fromJson(resBody, Map::class.java)
                    val version = jsonMap?.get("version")
                    val title = jsonMap?.get("title").toString()
                    val detail = jsonMap?.get("detail").toString()
                    val versionCode = jsonMap?.get("versionCode").toString()
                    val downloadUrl = jsonMap?.get("downloadUrl").toString()
                    val currentVersion = packageManager.getPackageInfo(packageName, 0).versionCode
                    isForce = jsonMap?.get("isForce").toString().toBoolean()
                    if (versionCode.toDouble().toInt() > currentVersion) {
                        // The dialog appears on the first launch check or when the update is
                        // forced.
                        if (isFirst || isForce) {
                            // isShowAlert stops a second dialog while one is open; both buttons
                            // reset it.
                            if (isShowAlert) return
                            else isShowAlert = true
                            runOnUiThread {
                                MaterialAlertDialogBuilder(this@MainActivitys)
                                    .setTitle(title).setCancelable(false).setMessage(detail)
                                    .setPositiveButton(app.getString(R.string.update_now)) { _, _ ->
                                        isShowAlert = false
                                        // The loading overlay goes up and blocks the screen while
                                        // the APK downloads.
                                        _loadingView?.visibility = View.VISIBLE
                                        downloadApp(downloadUrl)
                                    }.setNegativeButton(
                                        if (isForce) ""
                                        else app.getString(R.string.next_time)
                                    ) { _, _ -> isShowAlert = false }.show()
                            }
                        }
                    }
                }

                override fun onFailure(call: Call, e: IOException) {
                }
            })
    }

    /**
     * Saves into the app-specific external files directory, which needs no storage permission; if
     * that directory is unavailable, the failure is only logged.
     */
    fun downloadApp(url: String) {
        val downloadDir: File? = getExternalFilesDir(null)
        if (downloadDir != null) {
            // The fixed file name means each download replaces the previous APK.
            val apkFileName = "VpnX.apk"
            val apkFile = File(downloadDir, apkFileName)
            val savePath: String = apkFile.absolutePath

            val client = OkHttpClient()
            val request = Request
                .Builder()
                .url(url)
                .build()
            // DownloadAppCallback gets the save path and this activity.
            client.newCall(request).enqueue(DownloadAppCallback(savePath, this))

        } else {
            Log.e("VersionData", "没有获取到外部存储目录")
        }
    }

    /**
     * Nothing happens when the file is missing. The authority must match a FileProvider declared
     * for this package, and the read grant lets the installer open the content URI.
     */
    fun installApk(apkPath: String) {
        val file = File(apkPath)
        if (file.exists()) {
            val uri = FileProvider.getUriForFile(
                this,
                "$packageName.fileprovider", file
            )
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(intent)
        }
    }

    /**
     * A null data field leaves freeMealData and the UI as they were; errors are shown as a toast.
     */
    fun getFreeMealData(isConnect: Boolean) {
        HttpRequest.getAsync(
            "/api/ec/freeway/user", object : RequestCallback {
                override fun onSuccess(data: ResponseData) {
                    if (data.data != null) {
                        freeMealData = data.data as Map<String, Any>
                        runOnUiThread {
                            reloadFreeLineUI(isConnect)
                        }
                    }
                }

                override fun onError(msg: String) {
                    runOnUiThread {
                        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        )
    }

    /**
     * durationType "Time" means a time quota; any other value is treated as traffic. Both paths
     * store the limit and status, build the usage text and remaining amount, stop the VPN when a
     * LIMITED quota is used up, and, when isConnect is true, start or reload the service if the
     * quota allows.
     */
    fun reloadFreeLineUI(isConnect: Boolean) {
        if (freeMealData?.get("durationType") == "Time") {
            val periodType = freeMealData?.get("periodType")
            limitType = freeMealData?.get("limitType").toString()
            userStatus = freeMealData?.get("userStatus").toString()
            val used = freeMealData?.get("duration").toString().toDouble()
            val total = freeMealData?.get("limitUpper").toString().toDouble()
            // Time values are divided by 60: limitUpper 3600 and duration 125 give a total of 60,
            // used ceil(2.08) = 3, and 57 shown as remaining.
            val remainTotal = Math.round(total / 60.0).toInt()
            var remainUsed = Math.ceil(used / 60).toInt()
            // Once a LIMITED quota is used up, the used value is set to the total so the remaining
            // shows 0, and a running service is stopped.
            if (limitType == "LIMITED" && used >= total) {
                remainUsed = remainTotal
                //如果连接则断开
                if (DataStore.serviceState.canStop) {
                    isSendEvent = true
                    isSendSuccessEvent = true
                    SagerNet.stopService()
                }
            }
            var str =
                if (periodType == "MONTH") app.getString(
                    R.string.usage_time_details_month,
                    remainUsed.toString(),
                    remainTotal.toString()
                )
                else app.getString(
                    R.string.usage_time_details_day,
                    remainUsed.toString(),
                    remainTotal.toString()
                )
            mealTimeString = str

            runOnUiThread {
                // The button is visible only for LIMITED quotas and when the free-time display is
                // on.
                _usableTimeBtn?.visibility =
                    if (DataStore.showFreeTime && limitType == "LIMITED") View.VISIBLE else View.INVISIBLE
                _usableTimeTextView?.text =
                    app.getString(R.string.remaining_usable_time, (remainTotal - remainUsed).toString())
            }

            // UNLIMITED reloads a running service or launches a new one. LIMITED does the same
            // only while used is below total; otherwise a toast says the free line is not open yet
            // (total 0) or is used up.
            if (isConnect) {
                if (limitType == "UNLIMITED") {
                    if (DataStore.serviceState.canStop) {
                        SagerNet.reloadService()
                    } else {
                        connect.launch(null)
                    }
                } else {
                    if (used >= total) {
                        runOnUiThread {
                            Toast
                                .makeText(
                                    applicationContext,
                                    if (total == 0.0) "免费线路尚未开放"
                                    else "当前免费连接时长已用完",
                                    Toast.LENGTH_SHORT
                                ).show()
                        }
                    } else {
                        if (DataStore.serviceState.canStop) {
                            SagerNet.reloadService()
                        } else {
                            connect.launch(null)
                        }
                    }
                }
            }

        } else {
            val periodType = freeMealData?.get("periodType")
            limitType = freeMealData?.get("limitType").toString()
            userStatus = freeMealData?.get("userStatus").toString()
            val used = freeMealData?.get("duration").toString().toDouble()
            val total = freeMealData?.get("limitUpper").toString().toDouble()
            // Traffic values are divided by 1024 twice: limitUpper 1073741824 gives 1024, and
            // duration 5000000 gives ceil(4.77) = 5, leaving 1019.
            val remainTotal = Math.round(total / 1024.0 / 1024.0).toInt()
            var remainUsed = Math.ceil((used / 1024 / 1024)).toInt()
            if (limitType == "LIMITED" && used >= total) {
                remainUsed = remainTotal
                //如果连接则断开
                if (DataStore.serviceState.canStop) {
                    isSendEvent = true
                    isSendSuccessEvent = true
                    SagerNet.stopService()
                }
            }
            var str =
                if (periodType == "MONTH") app.getString(
                    R.string.usage_traffic_details_month,
                    remainUsed.toString(),
                    remainTotal.toString()
                )
                else app.getString(
                    R.string.usage_traffic_details_day,
                    remainUsed.toString(),
                    remainTotal.toString()
                )
            mealTimeString = str
            runOnUiThread {
                _usableTimeBtn?.visibility =
                    if (DataStore.showFreeTime && limitType == "LIMITED") View.VISIBLE else View.INVISIBLE
                _usableTimeTextView?.text =
                    app.getString(R.string.remaining_available_flow, (remainTotal - remainUsed).toString())
            }
            if (isConnect) {
                if (limitType == "UNLIMITED") {
                    if (DataStore.serviceState.canStop) {
                        SagerNet.reloadService()
                    } else {
                        connect.launch(null)
                    }
                } else {
                    if (used >= total) {
                        runOnUiThread {
                            Toast
                                .makeText(
                                    applicationContext,
                                    if (total == 0.0) "免费线路尚未开放"
                                    else "当前免费流量已用完",
                                    Toast.LENGTH_SHORT
                                ).show()
                        }
                    } else {
                        if (DataStore.serviceState.canStop) {
                            SagerNet.reloadService()
                        } else {
                            connect.launch(null)
                        }
                    }
                }
            }


        }
    }

    /**
     * Posts the current line id and type with the given upload and download values, each
     * multiplied by 1024, so 2000 is sent as 2048000.
     */
    fun sendHeartData(up: Long, down: Long) {
        val eventParam = JSONObject()
        eventParam.put("lineId", DataStore.proxyUUID)
        eventParam.put("lineType", DataStore.lineType)

        val json = JSONObject()
        json.put("upload", up * 1024)
        json.put("download", down * 1024)
        json.put("eventParam", eventParam)
        HttpRequest.postAsync(
            "/api/ec/event/heart",
            json,
            object : RequestCallback {
                override fun onSuccess(data: ResponseData) {
                    val heart = data.data as Map<String, Any>
                    // A non-empty reply replaces the quota while the free-time display is on, and
                    // refreshes it with isConnect false, which never starts or reloads the service
                    // but may stop it once the quota is used up.
                    if (DataStore.showFreeTime && heart.isNotEmpty()) {
                        freeMealData = heart
                        runOnUiThread {
                            reloadFreeLineUI(false)
                        }
                    }

                }

                override fun onError(msg: String) {

                }
            })
    }

    //服务状态改变
    override fun stateChanged(state: BaseService.State, profileName: String?, msg: String?) {
        Log.e("VPNServices", "VPN已连接---" + msg + "---" + state)
        // Every state change is routed through changeState, with the service message.
        changeState(state, msg, true)
    }

    /**
     * The service reports its state as an int used as an index into BaseService.State.values(); a
     * RemoteException during the read counts as Idle.
     */
    override fun onServiceConnected(service: ISagerNetService) = changeState(
        try {
            BaseService.State.values()[service.state]
        } catch (_: RemoteException) {
            BaseService.State.Idle
        }
    )

    /**
     * Losing the service connection is shown as Idle.
     */
    override fun onServiceDisconnected() = changeState(BaseService.State.Idle)

    /**
     * Rebinds from scratch after the service process dies; preference changes to serviceMode reuse
     * this to reconnect.
     */
    override fun onBinderDied() {
        connection.disconnect(this)
        connection.connect(this, this)
    }

    //刷新流量数据
    override fun cbSpeedUpdate(stats: SpeedDisplayData) {
    }

    /**
     * Adds the reported totals to the selected profile and saves it on the default dispatcher; no
     * profile is updated when selectedProxy is 0 or the profile is missing.
     */
    override fun cbTrafficUpdate(data: TrafficData) {
        runOnDefaultDispatcher {
            val profileId = DataStore.selectedProxy
            val profile =
                if (profileId == 0L) null else ProfileManager.getProfile(profileId)
            if (profile != null) {
                profile.tx += data.txTotal
                profile.rx += data.rxTotal
                ProfileManager.updateProfile(profile)
            }
        }
    }

    /**
     * Both the old and the new id are posted, so listeners refresh the profile that was deselected
     * as well as the new one.
     */
    override fun cbSelectorUpdate(id: Long) {
        val oldId = DataStore.selectedProxy
        DataStore.selectedProxy = id
        DataStore.currentProfile = id
        runOnDefaultDispatcher {
            ProfileManager.postUpdate(oldId)
            ProfileManager.postUpdate(id)
        }

    }

    /**
     * serviceMode rebinds the service. Changes to proxyApps, bypassMode or individual only offer a
     * reload snackbar, and only while the service is running.
     */
    override fun onPreferenceDataStoreChanged(store: PreferenceDataStore, key: String) {
        when (key) {
            "serviceMode" -> onBinderDied()
            "proxyApps", "bypassMode", "individual" -> {
                if (DataStore.serviceState.canStop) {
                    snackbar(getString(R.string.need_reload)).setAction(R.string.apply) {
                        SagerNet.reloadService()
                    }.show()
                }
            }
        }
    }

    /**
     * Switches the connection id before super.onStop, as onStart does before super.onStart.
     */
    override fun onStop() {
        connection.updateConnectionId(3)
        super.onStop()
    }

    /**
     * Cancelling the timer stops its task from updating views and sending heartbeats after the
     * activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        GroupManager.userInterface = null
        DataStore.configurationStore.unregisterChangeListener(this)
        connection.disconnect(this)
        connectTimer?.cancel()
        connectTimer = null
    }

    /**
     * Keys the activity does not consume are passed to the fragment in R.id.fragment_holder when
     * it is a ToolbarFragment.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean = when (keyCode) {
        KeyEvent.KEYCODE_DPAD_LEFT -> {
            if (super.onKeyDown(keyCode, event)) true
            else super.onKeyDown(keyCode, event)
        }

        else -> super.onKeyDown(keyCode, event)
    } || supportFragmentManager.findFragmentById(R.id.fragment_holder)
        .let { it is ToolbarFragment && it.onKeyDown(keyCode, event) }


    /**
     * Downloads a line definition from the given URL, stores the body as proxyCode and applies it
     * with setProxy in GlobalScope; failures are only logged.
     */
    private fun getSubscribeLineList(url: String, place: String) {
        val client = OkHttpClient()
        val request =
            Request
                .Builder()
                .url(url)
                .build()
        client
            .newCall(request)
            .enqueue(
                object : Callback {
                    override fun onResponse(call: Call, response: Response) {
                        val responseBody = response.body?.string()
                        Log.e("VPNServices", "onResponseBody === " + responseBody)
                        GlobalScope.launch {
                            if (responseBody != null) {
                                DataStore.proxyCode = responseBody
                                setProxy(false)
                            }
                        }
                    }

                    override fun onFailure(call: Call, e: IOException) {
                        Log.e("VPNServices", "onResponseBody === " + e)
                    }
                })
    }

    /**
     * Throws IllegalStateException with "not started" unless the service is connected and bound;
     * otherwise returns the service's urlTest result.
     */
    fun urlTest(): Int {
        check(DataStore.serviceState.connected && connection.service != null) { "not started" }
        return connection.service!!.urlTest()
    }

    // 上报心跳，上下行为随机值
    private fun reportUpAndDownTraffic() {
        // Runs on the timer thread every ten seconds and does nothing when the selected profile
        // can't be loaded.
        val prof = ProfileManager.getProfile(DataStore.selectedProxy)
        if (prof != null) {
            Log.e("VPNServices", "onUpdated: 上行: ${prof.tx} ---- 下行: ${prof.rx}")

            // nextLong's upper bound is exclusive, so upload is 1000 to 30000 and download is 1000
            // to 50000, before sendHeartData multiplies each by 1024.
            val up = Random.nextLong(1000, 30001)
            val down = Random.nextLong(1000, 50001)
            sendHeartData(up, down)

            // The profile counters are reset to zero and saved, so the totals that cbTrafficUpdate
            // adds start over after each heartbeat.
            prof.rx = 0
            prof.tx = 0


            runOnDefaultDispatcher {
                ProfileManager.updateProfile(prof)
            }
        }
    }

}
