/*
 * Keeps the running application in a static field set in onCreate and controls the VPN service: it
 * starts the service by intent, and reloads or closes it by broadcast.
 */
package io.nekohasekai.sagernet

import android.app.Application
import android.content.Intent
import io.nekohasekai.sagernet.bg.VpnService
import io.nekohasekai.sagernet.ktx.app

class SagerNet : Application() {

    override fun onCreate() {
        super.onCreate()
        application = this
    }

    companion object {
        lateinit var application: SagerNet

        fun startService() {
            app.startService(Intent(app, VpnService::class.java))
        }

        /**
         * Limited to this package, as the service's receiver expects.
         */
        fun reloadService() = app.sendBroadcast(Intent(VpnService.ACTION_RELOAD).setPackage(app.packageName))

        fun stopService() = app.sendBroadcast(Intent(VpnService.ACTION_CLOSE).setPackage(app.packageName))
    }
}
