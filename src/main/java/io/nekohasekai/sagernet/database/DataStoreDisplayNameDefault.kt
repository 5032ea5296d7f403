/*
 * Singleton implementing () -> String; every invocation returns an empty string.
 */
package io.nekohasekai.sagernet.database

//存储客户端显示名称
object DataStoreDisplayNameDefault : (() -> String) {

    override fun invoke(): String {
        return ""
    }
}
