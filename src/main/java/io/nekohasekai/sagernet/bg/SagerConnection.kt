/*
 * Binds the VPN service and relays its reports. connect starts the binding. onServiceConnected
 * wraps the binder, optionally links to its death, and registers the callback stub under
 * connectionId; the stub then reposts every report to the main looper for the Callback. disconnect
 * reverses these steps and clears every reference, so the object can connect again.
 */
package io.nekohasekai.sagernet.bg

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import io.nekohasekai.sagernet.aidl.ISagerNetService
import io.nekohasekai.sagernet.aidl.ISagerNetServiceCallback
import io.nekohasekai.sagernet.aidl.SpeedDisplayData
import io.nekohasekai.sagernet.aidl.TrafficData

/** Binds the VPN service and hands its reports to [Callback] on the main thread. */
class SagerConnection(private var connectionId: Int, private val listenForDeath: Boolean = false) :
    ServiceConnection, IBinder.DeathRecipient {

    interface Callback {
        fun stateChanged(state: BaseService.State, profileName: String?, msg: String?)
        fun onServiceConnected(service: ISagerNetService)
        fun onServiceDisconnected() {}
        fun onBinderDied() {}
        fun cbSpeedUpdate(stats: SpeedDisplayData) {}
        fun cbTrafficUpdate(data: TrafficData) {}
        fun cbSelectorUpdate(id: Long) {}
    }

    var service: ISagerNetService? = null
    private var binder: IBinder? = null
    private var callback: Callback? = null
    /**
     * True from connect until disconnect; it stops a second bind and tells disconnect whether
     * unbindService is due.
     */
    private var connectionActive = false
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Runs on binder threads, so each method only posts; callback is read when the post runs, so
     * reports arriving after disconnect reach nobody.
     */
    private val serviceCallback = object : ISagerNetServiceCallback.Stub() {
        override fun stateChanged(state: Int, profileName: String?, msg: String?) {
            // The ordinal indexes State.values(), so both processes need the same enum order.
            handler.post { callback?.stateChanged(BaseService.State.values()[state], profileName, msg) }
        }

        override fun cbSpeedUpdate(stats: SpeedDisplayData) {
            handler.post { callback?.cbSpeedUpdate(stats) }
        }

        override fun cbTrafficUpdate(stats: TrafficData) {
            handler.post { callback?.cbTrafficUpdate(stats) }
        }

        override fun cbSelectorUpdate(id: Long) {
            handler.post { callback?.cbSelectorUpdate(id) }
        }
    }

    fun connect(context: Context, callback: Callback) {
        // A repeated connect while bound is ignored, and so is its callback argument.
        if (connectionActive) return
        connectionActive = true
        this.callback = callback
        val intent = Intent(context, VpnService::class.java).setAction(VpnService.ACTION_BIND)
        context.bindService(intent, this, Context.BIND_AUTO_CREATE)
    }

    fun disconnect(context: Context) {
        try {
            // Unregister while the service reference still exists; a dead service throws
            // RemoteException, which is ignored.
            service?.unregisterCallback(serviceCallback)
        } catch (_: RemoteException) {
        }
        if (connectionActive) try {
            context.unbindService(this)
        } catch (_: IllegalArgumentException) {
        }
        connectionActive = false
        if (listenForDeath) binder?.unlinkToDeath(this, 0)
        binder = null
        service = null
        callback = null
    }

    /** The service sends traffic and speed only to the connection with id 2, the screen in front. */
    fun updateConnectionId(id: Int) {
        connectionId = id
        try {
            // While unbound, service is null and only the new id is kept for the next
            // registration; while bound, the service replaces the earlier registration with this
            // id.
            service?.registerCallback(serviceCallback, id)
        } catch (_: RemoteException) {
        }
    }

    override fun onServiceConnected(name: ComponentName?, binder: IBinder) {
        this.binder = binder
        val service = ISagerNetService.Stub.asInterface(binder)
        this.service = service
        try {
            // If the binder is already dead, linkToDeath throws and registration is skipped, but
            // the callback below still learns of the connection.
            if (listenForDeath) binder.linkToDeath(this, 0)
            service.registerCallback(serviceCallback, connectionId)
        } catch (_: RemoteException) {
        }
        callback?.onServiceConnected(service)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        service = null
        binder = null
        callback?.onServiceDisconnected()
    }

    override fun binderDied() {
        service = null
        // Posted because binderDied runs on a binder thread; binder stays set so disconnect can
        // still unlink.
        handler.post { callback?.onBinderDied() }
    }
}
