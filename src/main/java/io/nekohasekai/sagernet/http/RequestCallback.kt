/*
 * Receives a request's outcome: a ResponseData on success, or an error message.
 */
package io.nekohasekai.sagernet.http

interface RequestCallback {
    fun onSuccess(data: ResponseData)
    fun onError(msg: String)
}
