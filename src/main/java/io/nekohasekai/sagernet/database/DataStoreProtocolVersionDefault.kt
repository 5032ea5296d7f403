/*
 * Singleton implementing () -> Int; every invocation returns the constant 2.
 */
package io.nekohasekai.sagernet.database

//线路协议版本
object DataStoreProtocolVersionDefault : (() -> Int) {

    override fun invoke(): Int {
        return 2
    }
}
