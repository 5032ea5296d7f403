/*
 * Singleton implementing () -> String; every invocation returns a fixed loopback HTTP URL.
 */
package io.nekohasekai.sagernet.database

object DataStoreYacdURLDefault : (() -> String) {

    override fun invoke(): String {
        return "http://127.0.0.1:9090/ui"
    }
}
