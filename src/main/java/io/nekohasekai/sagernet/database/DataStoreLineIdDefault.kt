/*
 * Singleton implementing () -> String; every invocation returns an empty string.
 */
package io.nekohasekai.sagernet.database

//存储客户端配置ID
object DataStoreLineIdDefault : (() -> String) {

    override fun invoke(): String {
        return ""
    }
}
