/*
 * When vipData is present, shows its expireTime with a trailing 23:59:59 removed and switches the
 * VIP label to renewal text.
 */
package io.nekohasekai.sagernet.ui

import io.nekohasekai.sagernet.R
import io.nekohasekai.sagernet.ktx.app

fun showVipExpire(activity: MainActivitys) {
    activity.vipData?.let {
        val validDate = it["expireTime"].toString().replace(" 23:59:59", "")
        activity._modeTextView?.text =
            app.getString(R.string.vip_valid_date, validDate)
        activity._vipTextView?.text = app.getString(R.string.renewal_vip)
    }
}
