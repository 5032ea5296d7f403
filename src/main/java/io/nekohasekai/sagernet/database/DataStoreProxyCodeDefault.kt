/*
 * Singleton implementing () -> String; every invocation returns an empty string.
 */
package io.nekohasekai.sagernet.database

//存储客户端服务码
object DataStoreProxyCodeDefault : (() -> String) {

    override fun invoke(): String {
        return ""
    }
}
