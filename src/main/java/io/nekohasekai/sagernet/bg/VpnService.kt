/*
 * Android VPN service that holds at most one proxy session. onStartCommand or a reload broadcast
 * calls startRunner, which loads the selected profile, establishes the tun device and starts a
 * BoxInstance on its descriptor. The BoxInstance gets a JSON config built from the profile, the
 * DNS settings and the enabled rules; stopRunner undoes all of this in reverse and stops the
 * service. State changes go to every bound client, while a one-second ticker sends speed and
 * traffic only to clients registered with the foreground id.
 */
package io.nekohasekai.sagernet.bg

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.RemoteCallbackList
import android.os.RemoteException
import io.nekohasekai.sagernet.aidl.ISagerNetService
import io.nekohasekai.sagernet.aidl.ISagerNetServiceCallback
import io.nekohasekai.sagernet.aidl.SpeedDisplayData
import io.nekohasekai.sagernet.aidl.TrafficData
import io.nekohasekai.sagernet.database.DataStore
import io.nekohasekai.sagernet.database.ProfileManager
import io.nekohasekai.sagernet.database.ProxyEntity
import io.nekohasekai.sagernet.database.SagerDatabase
import libcore.BoxInstance
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetAddress

/** Runs the selected profile through the proxy core on a tun device, with the rules and the per-app list. */
class VpnService : android.net.VpnService() {

    companion object {
        const val ACTION_BIND = "io.nekohasekai.sagernet.SERVICE"
        const val ACTION_RELOAD = "io.nekohasekai.sagernet.RELOAD"
        const val ACTION_CLOSE = "io.nekohasekai.sagernet.CLOSE"
        private const val FOREGROUND_CONNECTION = 2
    }

    private var state = BaseService.State.Idle
    private var profile: ProxyEntity? = null
    private var tun: ParcelFileDescriptor? = null
    private var box: BoxInstance? = null
    /**
     * Each client is stored with its connection id as the cookie that broadcast filters on.
     */
    private val callbacks = RemoteCallbackList<ISagerNetServiceCallback>()
    private val handler = Handler(Looper.getMainLooper())

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Reload and close act only while connecting or connected; reload then restarts,
            // reading the selected profile again.
            if (!state.canStop) return
            stopRunner()
            if (intent.action == ACTION_RELOAD) startRunner()
        }
    }

    private val binder = object : ISagerNetService.Stub() {
        override fun getState() = this@VpnService.state.ordinal
        override fun getProfileName() = profile?.displayName()
        override fun registerCallback(cb: ISagerNetServiceCallback, id: Int) {
            // RemoteCallbackList keeps the first cookie for an already registered callback, so
            // unregistering first lets a client change its id.
            callbacks.unregister(cb)
            callbacks.register(cb, id)
        }

        override fun unregisterCallback(cb: ISagerNetServiceCallback) {
            callbacks.unregister(cb)
        }

        override fun urlTest() = BoxInstance.urlTest(DataStore.connectionTestURL, 5000)
    }

    private val trafficTicker = object : Runnable {
        override fun run() {
            val box = box ?: return
            val tx = box.takeUplink()
            val rx = box.takeDownlink()
            broadcast(true) {
                it.cbSpeedUpdate(SpeedDisplayData(tx, rx))
                // Traffic goes out only when bytes moved: tx 0 and rx 0 sends a zero speed update
                // and no traffic update.
                if (tx + rx > 0) it.cbTrafficUpdate(TrafficData(profile!!.id, tx, rx))
            }
            handler.postDelayed(this, 1000)
        }
    }

    override fun onCreate() {
        super.onCreate()
        val filter = IntentFilter(ACTION_RELOAD).apply { addAction(ACTION_CLOSE) }
        // From Android 13 the receiver is registered as not exported, so other apps cannot trigger
        // reload or close.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED)
        else registerReceiver(receiver, filter)
    }

    /**
     * The system binds with the VPN interface action and gets the platform binder; clients using
     * the bind action get the AIDL binder.
     */
    override fun onBind(intent: Intent): IBinder? =
        if (intent.action == SERVICE_INTERFACE) super.onBind(intent) else binder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Starts while a session is running are ignored; START_NOT_STICKY keeps the system from
        // recreating the service after it is killed.
        if (!state.canStop) startRunner()
        return START_NOT_STICKY
    }

    private fun startRunner() {
        val profile = ProfileManager.getProfile(DataStore.selectedProxy) ?: return stopRunner("no line selected")
        this.profile = profile
        changeState(BaseService.State.Connecting)
        // prepare returns an intent when permission is still missing; a service cannot show it, so
        // the session stops.
        if (prepare(this) != null) return stopRunner("VPN permission not granted")
        val builder = Builder()
            .setSession(profile.displayName())
            .setMtu(1500)
            .addAddress(InetAddress.getByName("172.19.0.1"), 30)
            .addRoute(InetAddress.getByName("0.0.0.0"), 0)
            .addDnsServer(InetAddress.getByName("172.19.0.2"))
        val apps = DataStore.individual.lines().map { it.trim() }.filter { it.isNotEmpty() }
        // The app list is an allow list only when proxyApps is on and bypassMode is off. In every
        // other case this app is disallowed, so its own traffic skips the tun. Allowed and
        // disallowed apps cannot be mixed on one Builder.
        val allowList = DataStore.proxyApps && !DataStore.bypassMode
        if (!allowList) builder.addDisallowedApplication(packageName)
        // Uninstalled packages throw NameNotFoundException and are skipped instead of failing the
        // session.
        if (DataStore.proxyApps) for (app in apps) try {
            if (allowList) builder.addAllowedApplication(app) else builder.addDisallowedApplication(app)
        } catch (_: PackageManager.NameNotFoundException) {
        }
        val tun = builder.establish() ?: return stopRunner("no tun device")
        this.tun = tun
        try {
            // A failing config or core start ends the session with the exception's message;
            // stopRunner then closes the tun.
            box = BoxInstance(config(profile).toString(), tun.fileDescriptor).apply { start() }
        } catch (e: Exception) {
            return stopRunner(e.message ?: e.toString())
        }
        changeState(BaseService.State.Connected)
        handler.postDelayed(trafficTicker, 1000)
    }

    private fun stopRunner(msg: String? = null) {
        changeState(BaseService.State.Stopping)
        // The ticker stops first, then the core closes before the tun whose descriptor it was
        // given, and only then is Stopped reported.
        handler.removeCallbacks(trafficTicker)
        box?.close()
        box = null
        tun?.close()
        tun = null
        changeState(BaseService.State.Stopped, msg)
        stopSelf()
    }

    private fun config(profile: ProxyEntity): JSONObject {
        val bean = profile.requireBean()
        val rules = JSONArray()
        for (rule in SagerDatabase.rulesDao.enabledRules()) {
            val outbound = when (rule.outbound) {
                -1L -> "bypass"
                -2L -> "block"
                else -> "proxy"
            }
            val domains = rule.domains.lines().map { it.trim() }.filter { it.isNotEmpty() }
            // Rules with only blank domain lines are dropped; enabledRules already sorts by
            // userOrder, so the array keeps that order.
            if (domains.isNotEmpty()) rules.put(JSONObject().put("domains", JSONArray(domains)).put("outbound", outbound))
        }
        return JSONObject()
            .put("inbound", JSONObject().put("type", "tun").put("mtu", 1500).put("address", "172.19.0.1/30"))
            .put("outbound", JSONObject().put("protocol", bean.protocol).put("server", bean.serverAddress)
                .put("port", bean.serverPort).put("link", bean.link))
            .put("dns", JSONObject().put("remote", DataStore.remoteDns).put("direct", DataStore.directDns))
            .put("rules", rules)
    }

    private fun changeState(state: BaseService.State, msg: String? = null) {
        this.state = state
        broadcast(false) { it.stateChanged(state.ordinal, profile?.displayName(), msg) }
    }

    private fun broadcast(foregroundOnly: Boolean, work: (ISagerNetServiceCallback) -> Unit) {
        // finishBroadcast must follow beginBroadcast even when work throws; a dead client's
        // RemoteException is swallowed so the rest still receive the call.
        val count = callbacks.beginBroadcast()
        try {
            for (i in 0 until count) {
                if (foregroundOnly && callbacks.getBroadcastCookie(i) != FOREGROUND_CONNECTION) continue
                try {
                    work(callbacks.getBroadcastItem(i))
                } catch (_: RemoteException) {
                }
            }
        } finally {
            callbacks.finishBroadcast()
        }
    }

    override fun onRevoke() {
        // Called when the user or another VPN app revokes this one; only a running session needs
        // stopping.
        if (state.canStop) stopRunner()
    }

    override fun onDestroy() {
        unregisterReceiver(receiver)
        if (state.canStop) stopRunner()
        callbacks.kill()
        super.onDestroy()
    }
}
