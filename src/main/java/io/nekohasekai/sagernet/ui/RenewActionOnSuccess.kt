/*
 * Follows the same flow as the payment-success action: a success toast, then a two-second wait
 * before VIP data is reloaded.
 */
package io.nekohasekai.sagernet.ui

import android.widget.Toast
import io.nekohasekai.sagernet.R
import io.nekohasekai.sagernet.ktx.app
import kotlinx.coroutines.delay

class RenewActionOnSuccess(private val activity: MainActivitys) {
    /**
     * Must be called from a coroutine because it contains a delay.
     */
    suspend operator fun invoke() {
        Toast.makeText(
            activity,
            app.getString(R.string.payment_success),
            Toast.LENGTH_SHORT
        ).show()
        delay(2000) // 延迟2秒后刷新会员数据
        activity.getVipData()
    }
}
