/*
 * Shortcuts: app reads SagerNet.application, and runOnDefaultDispatcher launches the block as a
 * GlobalScope coroutine on Dispatchers.Default.
 */
package io.nekohasekai.sagernet.ktx

import io.nekohasekai.sagernet.SagerNet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

val app: SagerNet get() = SagerNet.application

fun runOnDefaultDispatcher(block: suspend CoroutineScope.() -> Unit) =
    GlobalScope.launch(Dispatchers.Default, block = block)
