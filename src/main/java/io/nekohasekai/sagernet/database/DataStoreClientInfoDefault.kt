/*
 * Singleton implementing () -> String; every invocation returns an empty string.
 */
package io.nekohasekai.sagernet.database

//存储客户端信息
object DataStoreClientInfoDefault : (() -> String) {

    override fun invoke(): String {
        return ""
    }
}
