/*
 * Hides the rain view after 0.5 s and the other red-packet views at 3 s, on the UI thread, then
 * calls openRedbagRequest.
 */
package io.nekohasekai.sagernet.ui

import android.view.View
import kotlinx.coroutines.delay

suspend fun playRedbagAnimation(activity: MainActivitys) {

    delay(500)
    activity.runOnUiThread {
        activity._redbagRainView?.visibility = View.GONE
    }
    delay(2500)
    activity.runOnUiThread {
        activity._redbagView?.visibility = View.GONE
        activity._redbagBgView?.visibility = View.GONE
    }
    activity.openRedbagRequest()

}
