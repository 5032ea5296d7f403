/*
 * Process-wide settings: each var delegates to the SQLite-backed store, reading or writing the kv
 * table on every access, and falls back to its default while the key is absent.
 */
package io.nekohasekai.sagernet.database

import io.nekohasekai.sagernet.bg.BaseService
import io.nekohasekai.sagernet.database.preference.SQLitePreferenceDataStore

object DataStore {

    /**
     * One store sits behind every property here; it also accepts change listeners.
     */
    val configurationStore = SQLitePreferenceDataStore(SagerDatabase.kvDao)

    /** The backend's address: the API and its files (red-bag images) are served from it. */
    var serverAddress by configurationStore.string("serverAddress") { "http://203.0.113.7:81" }

    var clientInfo by configurationStore.string("clientInfo", DataStoreClientInfoDefault)
    var displayName by configurationStore.string("displayName", DataStoreDisplayNameDefault)
    var isAgree by configurationStore.boolean("isAgree", DataStoreIsAgreeDefault)
    var lineType by configurationStore.string("lineType", DataStoreLineTypeDefault)
    var proxyCode by configurationStore.string("proxyCode", DataStoreProxyCodeDefault)
    var proxyUUID by configurationStore.string("proxyUUID", DataStoreProxyUUIDDefault)
    var proxyModes by configurationStore.string("proxyModes", DataStoreProxyModesDefault)
    var showFreeTime by configurationStore.boolean("showFreeTime", DataStoreShowFreeTimeDefault)
    /**
     * 0 matches no autoincrement id, so until a line is chosen the service finds no profile and
     * stops.
     */
    var selectedProxy by configurationStore.long("selectedProxy") { 0L }
    /**
     * Kept apart from selectedProxy; the service reads only selectedProxy.
     */
    var currentProfile by configurationStore.long("currentProfile") { 0L }

    // per-app list the VPN follows: proxyApps turns it on, individual holds the packages
    // (one a line), bypassMode makes them the excluded ones
    var proxyApps by configurationStore.boolean("proxyApps", DataStoreProxyAppsDefault)
    var bypassMode by configurationStore.boolean("bypassMode", DataStoreBypassDefault)
    var individual by configurationStore.string("individual") { "" }

    var connectionTestURL by configurationStore.string("connectionTestURL", DataStoreConnectionTestURLDefault)
    /**
     * Both DNS settings are copied into the core config's dns section at each session start.
     */
    var remoteDns by configurationStore.string("remoteDns", DataStoreRemoteDnsDefault)
    var directDns by configurationStore.string("directDns", DataStoreDirectDnsDefault)

    /** The service's state as this process last heard it. */
    var serviceState = BaseService.State.Idle

    /**
     * Imports always target group 1.
     */
    fun selectedGroupForImport() = 1L
}
