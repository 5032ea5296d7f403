/*
 * Singleton implementing () -> String; every invocation returns the fixed string "local".
 */
package io.nekohasekai.sagernet.database

object DataStoreDirectDnsDefault : (() -> String) {

    override fun invoke(): String {
        return "local"
    }
}
