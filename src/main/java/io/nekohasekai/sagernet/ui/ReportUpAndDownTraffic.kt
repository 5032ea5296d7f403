/*
 * Saves the proxy entity given at construction through ProfileManager.updateProfile. It must be
 * called from a coroutine.
 */
package io.nekohasekai.sagernet.ui

import io.nekohasekai.sagernet.database.ProfileManager
import io.nekohasekai.sagernet.database.ProxyEntity

class ReportUpAndDownTraffic(private val currentEntity: ProxyEntity){
    suspend operator fun invoke(){
        ProfileManager.updateProfile(currentEntity)
    }
}
