/*
 * Shows the given VIP error message as a short toast.
 */
package io.nekohasekai.sagernet.ui

import android.widget.Toast

fun showVipError(
    activity: MainActivitys,
    message: String
) {
    Toast.makeText(
        activity, message, Toast.LENGTH_SHORT
    ).show()
}
