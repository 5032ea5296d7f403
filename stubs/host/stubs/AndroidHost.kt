/*
 * STAND-IN for the Android system's part that Robolectric lacks, for the start command and the
 * tests only (never the app's main code): the VPN permission, the tun device (a named pipe: what a
 * test writes into tunFile stands for the apps' traffic), the per-app lists the system would apply, and starting and
 * binding the app's VPN service when the app asks.
 */
package stubs

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.VpnService
import android.os.Looper
import android.os.ParcelFileDescriptor
import java.io.File
import java.time.Duration
import io.nekohasekai.sagernet.bg.VpnService as AppVpnService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowVpnService

/**
 * boot clears the per-app lists, sets the tun flag and the prepare result, creates the app's
 * VpnService and answers bindService with its binder. runUntil idles the main looper and runs each
 * recorded startService call until done holds.
 */
object AndroidHost {
    val allowedApps = mutableListOf<String>()
    val disallowedApps = mutableListOf<String>()
    var tunAvailable = true
    var tunFile: File? = null
    var service: ServiceController<AppVpnService>? = null
    private var startId = 0

    /** Creates the app's service and answers the app's bindService with its binder. */
    fun boot(vpnGranted: Boolean = true) {
        allowedApps.clear()
        disallowedApps.clear()
        tunAvailable = true
        grantVpn(vpnGranted)
        val intent = Intent().setAction(AppVpnService.ACTION_BIND)
        val controller = Robolectric.buildService(AppVpnService::class.java, intent).create()
        service = controller
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, AppVpnService::class.java), controller.get().onBind(intent)
        )
    }

    fun grantVpn(granted: Boolean) =
        ShadowVpnService.setPrepareResult(if (granted) null else Intent("android.net.vpn.PREPARE"))

    /** The user's answer to the system's VPN dialog that [activity] opened. */
    fun answerVpnDialog(activity: Activity, agree: Boolean) {
        val request = shadowOf(activity).nextStartedActivityForResult ?: error("no VPN dialog")
        grantVpn(agree)
        shadowOf(activity).receiveResult(request.intent, if (agree) Activity.RESULT_OK else Activity.RESULT_CANCELED, null)
    }

    /** Runs the main thread (its clock following real time) and started services until [done] holds or [millis] pass; false on time-out. */
    fun runUntil(millis: Long = 5000, done: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + millis
        val app = RuntimeEnvironment.getApplication()
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            while (true) {
                val started = shadowOf(app).nextStartedService ?: break
                // Robolectric records a bind as a start too; only the app's startService runs the service
                if (started.component?.className == AppVpnService::class.java.name && started.action != AppVpnService.ACTION_BIND) {
                    service?.startCommand(0, ++startId)
                }
            }
            if (done()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }
}

/** The system's side of VpnService.Builder: records the per-app lists and hands out a named pipe as the tun device. */
@Implements(VpnService.Builder::class)
class ShadowVpnBuilder {
    @RealObject
    private lateinit var builder: VpnService.Builder

    @Implementation
    fun addAllowedApplication(packageName: String): VpnService.Builder {
        // Android throws NameNotFoundException for an uninstalled package, and
        // UnsupportedOperationException once disallowed apps were added; this stub records any
        // name.
        AndroidHost.allowedApps += packageName
        return builder
    }

    @Implementation
    fun addDisallowedApplication(packageName: String): VpnService.Builder {
        AndroidHost.disallowedApps += packageName
        return builder
    }

    @Implementation
    fun establish(): ParcelFileDescriptor? {
        // Android also returns null when the app is not prepared; this stub ignores the prepare
        // result.
        if (!AndroidHost.tunAvailable) return null
        val fifo = File.createTempFile("tun", null).apply { delete() }
        check(ProcessBuilder("mkfifo", fifo.path).start().waitFor() == 0)
        AndroidHost.tunFile = fifo
        // opened for reading and writing, so opening does not wait for a writer
        return ParcelFileDescriptor.open(fifo, ParcelFileDescriptor.MODE_READ_WRITE)
    }
}
