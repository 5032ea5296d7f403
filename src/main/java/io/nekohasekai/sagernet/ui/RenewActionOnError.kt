package io.nekohasekai.sagernet.ui

import android.widget.Toast
import io.nekohasekai.sagernet.R
import io.nekohasekai.sagernet.ktx.app

class RenewActionOnError(private val message: String,private val activitys:MainActivitys) {

    operator fun invoke() {
        // Compares against the exact localized login-failure text; any other message, even an
        // empty one, gets the generic order-failure toast.
        if (message == app.getString(R.string.login_failure)) {
            Toast.makeText(activitys, message, Toast.LENGTH_SHORT).show()
            activitys.goToLogin()
        } else {
            Toast.makeText(activitys, app.getString(R.string.create_order_failed), Toast.LENGTH_SHORT).show()
        }
    }
}
