/*
 * Launches the StartService contract as soon as it is created and finishes whatever the outcome.
 * The contract calls VpnService.prepare: if permission is already held, it starts the service at
 * once and shows nothing. Otherwise it keeps the consent intent for createIntent, and parseResult
 * starts the service only on RESULT_OK.
 */
package io.nekohasekai.sagernet.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import io.nekohasekai.sagernet.SagerNet

/** Asks for the VPN permission where needed, then starts the service. */
class VpnRequestActivity : AppCompatActivity() {

    /**
     * Registered as a field so that registration happens before the activity starts; the Boolean
     * result is ignored.
     */
    private val request = registerForActivityResult(StartService()) { finish() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        request.launch(null)
    }

    /** The result is true when the user refused the permission. */
    class StartService : ActivityResultContract<Void?, Boolean>() {
        private var permissionIntent: Intent? = null

        override fun getSynchronousResult(context: Context, input: Void?): SynchronousResult<Boolean>? {
            permissionIntent = VpnService.prepare(context)
            if (permissionIntent != null) return null
            SagerNet.startService()
            return SynchronousResult(false)
        }

        /**
         * Reached only after getSynchronousResult returned null, which happens only when
         * permissionIntent was set.
         */
        override fun createIntent(context: Context, input: Void?) = permissionIntent!!

        override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
            if (resultCode != Activity.RESULT_OK) return true
            SagerNet.startService()
            return false
        }
    }
}
