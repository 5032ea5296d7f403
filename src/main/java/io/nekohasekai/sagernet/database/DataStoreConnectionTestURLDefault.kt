/*
 * Singleton implementing () -> String; every invocation returns a fixed plain-HTTP URL.
 */
package io.nekohasekai.sagernet.database

object DataStoreConnectionTestURLDefault : (() -> String) {

    override fun invoke(): String {
        return "http://cp.cloudflare.com/"
    }
}
