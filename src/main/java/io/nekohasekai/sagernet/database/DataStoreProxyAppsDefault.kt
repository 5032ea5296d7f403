/*
 * Singleton implementing () -> Boolean; every invocation returns the constant false.
 */
package io.nekohasekai.sagernet.database

object DataStoreProxyAppsDefault : (() -> Boolean) {

    override fun invoke(): Boolean {
        return false
    }
}
