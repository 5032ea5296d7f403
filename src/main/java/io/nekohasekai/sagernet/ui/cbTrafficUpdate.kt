/*
 * Forwards traffic statistics to ProfileManager as a profile update.
 */
package io.nekohasekai.sagernet.ui

import io.nekohasekai.sagernet.aidl.TrafficData
import io.nekohasekai.sagernet.database.ProfileManager

suspend fun cbTrafficUpdate(data: TrafficData) {
    ProfileManager.postUpdate(data)
}
