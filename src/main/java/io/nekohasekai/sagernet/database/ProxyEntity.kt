/*
 * Row of the proxy table; requireBean reparses the link on every call and throws
 * NoSuchElementException when the link holds no share link.
 */
package io.nekohasekai.sagernet.database

import io.nekohasekai.sagernet.fmt.AbstractBean
import io.nekohasekai.sagernet.group.RawUpdater

/** A stored line: its share link, and the traffic counted since the last heartbeat. */
class ProxyEntity(
    var id: Long = 0L,
    var groupId: Long = 0L,
    var userOrder: Long = 0L,
    var name: String = "",
    var link: String = "",
    var tx: Long = 0L,
    var rx: Long = 0L,
) {
    fun displayName() = name

    fun requireBean(): AbstractBean = RawUpdater.parseRaw(link).first()
}
