/*
 * Routes the user after a successful connect request: with no proxy selected it opens the line
 * list, with free time enabled it fetches free-meal data, and otherwise it reports a connection
 * event and launches the connect contract.
 */
package io.nekohasekai.sagernet.ui

import android.util.Log
import android.widget.Toast
import io.nekohasekai.sagernet.database.DataStore
import io.nekohasekai.sagernet.http.HttpRequest
import io.nekohasekai.sagernet.http.RequestCallback
import io.nekohasekai.sagernet.http.ResponseData

class ConnectRequestCallback(private val activity: MainActivitys) : RequestCallback {

    override fun onSuccess(response: ResponseData) {
        val responseData = response.data as Map<String, Any?>
        Log.e("VPNServices", "VPN点击连接-----" + DataStore.selectedProxy.toString())
        // selectedProxy is compared as text, so a value of 0 sends the user to pick a line instead
        // of connecting.
        if (DataStore.selectedProxy.toString() == "0") {
            activity.goToLineList()
        } else {
            if (DataStore.showFreeTime) {
                activity.getFreeMealData(true)
            } else {
                HttpRequest.reportUserEvent(
                    "REQUEST_CONNECTION",
                    "用户点击连接线路"
                )
                activity.connect.launch(null)
            }
        }
    }

    override fun onError(message: String) {
        activity.runOnUiThread {
            Toast.makeText(
                activity.applicationContext,
                message, Toast.LENGTH_SHORT
            ).show()
        }
    }
}
