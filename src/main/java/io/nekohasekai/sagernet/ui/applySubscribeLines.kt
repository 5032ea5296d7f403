/*
 * Stores the body's last line as the proxy code, shows a fixed label and applies the proxy; null
 * or empty input is ignored.
 */
package io.nekohasekai.sagernet.ui

import io.nekohasekai.sagernet.database.DataStore

suspend fun applySubscribeLines(bodyStr: String?, activity: MainActivitys) {
    if (!bodyStr.isNullOrEmpty()) {
        val list = bodyStr.split("\n")
        DataStore.proxyCode = list.last()
        DataStore.proxyUUID = " 🌏 智能线路（推荐）"
        activity._lineTextView?.text = DataStore.proxyUUID
        activity.setProxy(true)
    }
}
