/*
 * Toasts a payment error: the login-failure message is shown as is and opens login, and any other
 * message becomes the generic order-failure text.
 */
package io.nekohasekai.sagernet.ui

import android.widget.Toast
import io.nekohasekai.sagernet.R
import io.nekohasekai.sagernet.ktx.app

fun showPayError(message: String, activity: MainActivitys) {
    if (message == app.getString(R.string.login_failure)) {
        Toast.makeText(
            activity,
            message, Toast.LENGTH_SHORT
        ).show()
        activity.goToLogin()
    } else {
        Toast.makeText(
            activity,
            app.getString(R.string.create_order_failed), Toast.LENGTH_SHORT
        ).show()
    }
}
