/*
 * Lifecycle states of the VPN service, sent between processes as ordinals, so their order is part
 * of the protocol.
 */
package io.nekohasekai.sagernet.bg

object BaseService {

    enum class State(val canStop: Boolean = false, val connected: Boolean = false) {
        Idle,
        Connecting(true),
        Connected(true, true),
        Stopping,
        Stopped,
    }
}
