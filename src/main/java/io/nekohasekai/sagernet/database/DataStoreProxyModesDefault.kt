/*
 * Singleton implementing () -> String; every invocation returns the fixed string "movie".
 */
package io.nekohasekai.sagernet.database

object DataStoreProxyModesDefault : (() -> String) {

    override fun invoke(): String {
        return "movie"
    }
}
