/*
 * Singleton implementing () -> String; every invocation returns the fixed string "FREE_LINE".
 */
package io.nekohasekai.sagernet.database

//存储线路类型
object DataStoreLineTypeDefault : (() -> String) {

    override fun invoke(): String {
        return "FREE_LINE"
    }
}
