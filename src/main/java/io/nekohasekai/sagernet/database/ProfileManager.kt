/*
 * Thin layer over the proxy and rule tables plus in-process listener lists: writes go straight to
 * SagerDatabase, and postUpdate reloads a profile or passes traffic to each listener in turn.
 */
package io.nekohasekai.sagernet.database

import io.nekohasekai.sagernet.aidl.TrafficData
import io.nekohasekai.sagernet.fmt.AbstractBean

object ProfileManager {

    interface ProfileListener {
        suspend fun onUpdated(profile: ProxyEntity, noTraffic: Boolean)
        suspend fun onUpdated(data: TrafficData)
    }

    interface RuleListener {
        suspend fun onAdd(rule: RuleEntity)
    }

    val profileListeners = ArrayList<ProfileListener>()
    val ruleListeners = ArrayList<RuleListener>()

    /**
     * Listeners run over a copy, so one may add or remove listeners during the call without
     * breaking the loop.
     */
    suspend fun ruleIterator(block: suspend RuleListener.() -> Unit) = ruleListeners.toList().forEach { it.block() }

    suspend fun createProfile(groupId: Long, bean: AbstractBean): ProxyEntity {
        val profile = ProxyEntity(groupId = groupId, name = bean.name, link = bean.link)
        // The returned row id becomes the entity's id; insertOrThrow throws instead of returning
        // -1.
        profile.id = SagerDatabase.proxyDao.addProxy(profile)
        return profile
    }

    suspend fun deleteProfile(groupId: Long, profileId: Long) {
        // Both ids must match, so a wrong group id deletes nothing.
        SagerDatabase.proxyDao.deleteById(groupId, profileId)
    }

    fun getProfile(profileId: Long) = SagerDatabase.proxyDao.getById(profileId)

    suspend fun updateProfile(profile: ProxyEntity) {
        SagerDatabase.proxyDao.updateProxy(profile)
    }

    suspend fun updateRule(rule: RuleEntity) {
        SagerDatabase.rulesDao.updateRule(rule)
    }

    suspend fun postUpdate(profileId: Long) = postUpdate(profileId, false)

    suspend fun postUpdate(profileId: Long, noTraffic: Boolean) {
        // A profile deleted in the meantime is not reported to anyone.
        val profile = getProfile(profileId) ?: return
        profileListeners.toList().forEach { it.onUpdated(profile, noTraffic) }
    }

    suspend fun postUpdate(data: TrafficData) = profileListeners.toList().forEach { it.onUpdated(data) }
}
