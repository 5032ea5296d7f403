/*
 * Wraps an answer's payload; toString prints that payload inline.
 */
package io.nekohasekai.sagernet.http

/** The `data` of a backend answer, as Gson reads it (objects as maps, numbers as Double). */
class ResponseData(val data: Any?) {
    override fun toString() = "ResponseData(data=$data)"
}
