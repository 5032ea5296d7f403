/*
 * Reports a failed renewal with a toast. Only an exact login-failure message also sends the user
 * to the login screen.
 */
package io.nekohasekai.sagernet.ui

import android.widget.Toast
import io.nekohasekai.sagernet.R
import io.nekohasekai.sagernet.ktx.app

class RenewActionOnError(private val message: String,private val activity:MainActivitys) {

    operator fun invoke() {
        // Any other message, including an empty one, is replaced by the generic order-failure
        // text.
        if (message == app.getString(R.string.login_failure)) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
            activity.goToLogin()
        } else {
            Toast.makeText(activity, app.getString(R.string.create_order_failed), Toast.LENGTH_SHORT).show()
        }
    }
}
