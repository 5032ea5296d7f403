/*
 * Parses share links line by line with one regex.
 */
package io.nekohasekai.sagernet.group

import io.nekohasekai.sagernet.fmt.AbstractBean
import java.net.URLDecoder

object RawUpdater {

    /**
     * Captures the scheme, the host (IPv6 kept in brackets), the decimal port and the part after
     * #; userinfo, path and query are matched but dropped.
     */
    private val shareLink = Regex("""^([a-zA-Z][\w+.-]*)://(?:[^@/?#]*@)?(\[[^]]+]|[^:/?#@]+):(\d+)[^#]*(?:#(.*))?$""")

    /** One bean per share-link line, in the order of the lines; blank lines and lines that are not share links are skipped. */
    fun parseRaw(text: String): List<AbstractBean> = text.lines().map { it.trim() }.mapNotNull { line ->
        val match = shareLink.matchEntire(line) ?: return@mapNotNull null
        val (protocol, host, port, name) = match.destructured
        val address = host.removeSurrounding("[", "]")
        AbstractBean(
            protocol.lowercase(), address, port.toInt(),
            URLDecoder.decode(name, "UTF-8").ifEmpty { "$address:$port" }, line
        )
    }
}
