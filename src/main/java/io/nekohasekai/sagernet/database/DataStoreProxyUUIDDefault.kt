/*
 * Singleton implementing () -> String; every invocation returns an empty string.
 */
package io.nekohasekai.sagernet.database

//存储客户端唯一ID
object DataStoreProxyUUIDDefault : (() -> String) {

    override fun invoke(): String {
        return ""
    }
}
