package io.nekohasekai.sagernet.fmt

/** A line read from a share link such as trojan://password@host:443#Name. */
class AbstractBean(
    val protocol: String,
    val serverAddress: String,
    val serverPort: Int,
    var name: String,
    val link: String,
)
