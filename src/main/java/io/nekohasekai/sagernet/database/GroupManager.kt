/*
 * Holds one group-update listener, or null when none is set.
 */
package io.nekohasekai.sagernet.database

object GroupManager {

    /** What group updates report to the screen that is open. */
    interface Interface

    var userInterface: Interface? = null
}
