/*
 * Singleton implementing () -> Int; every invocation returns the constant 2.
 */
package io.nekohasekai.sagernet.database

object DataStoreTunImplementationDefault : (() -> Int) {

    override fun invoke(): Int {
        return 2
    }
}
