/*
 * Singleton implementing () -> String; every invocation returns the fixed string "vpn".
 */
package io.nekohasekai.sagernet.database

object DataStoreServiceModeDefault : (() -> String) {

    override fun invoke(): String {
        return "vpn"
    }
}
