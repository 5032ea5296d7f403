/*
 * Singleton implementing () -> String; every invocation returns a fixed IPv4 address literal.
 */
package io.nekohasekai.sagernet.database

object DataStoreRemoteDnsDefault : (() -> String) {

    override fun invoke(): String {
        return "1.1.1.1"
    }
}
