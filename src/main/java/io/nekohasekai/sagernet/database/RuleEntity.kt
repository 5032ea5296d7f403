/*
 * Row of the rules table; the database reader sets id and userOrder after construction.
 */
package io.nekohasekai.sagernet.database

/** A routing rule: domains ("domain:x", one per line) go to outbound 0 (proxy), -1 (bypass) or -2 (block). */
class RuleEntity(
    var name: String = "",
    var domains: String = "",
    var outbound: Long = 0L,
    var enabled: Boolean = false,
) {
    var id = 0L
    var userOrder = 0L
}
