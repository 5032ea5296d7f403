/*
 * Singleton implementing () -> Boolean; every invocation returns the constant false.
 */
package io.nekohasekai.sagernet.database

//是否同意协议
object DataStoreIsAgreeDefault : (() -> Boolean) {

    override fun invoke(): Boolean {
        return false
    }
}
