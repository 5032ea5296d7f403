/*
 * Confirms a successful payment with a short toast, then reloads the activity's VIP data after a
 * pause.
 */
package io.nekohasekai.sagernet.ui

import android.widget.Toast
import io.nekohasekai.sagernet.R
import io.nekohasekai.sagernet.ktx.app
import kotlinx.coroutines.delay

class PayActionOnSuccess(private val activity: MainActivitys) {

    suspend operator fun invoke() {
        Toast.makeText(activity,  app.getString(R.string.payment_success), Toast.LENGTH_SHORT).show()
        // Suspends the coroutine without blocking the UI thread.
        delay(2000)
        activity.getVipData()
    }

}
