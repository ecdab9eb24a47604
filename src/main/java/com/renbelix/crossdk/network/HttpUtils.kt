/*
 * Decodes response bytes as UTF-8 text and builds SSL socket factories for the network package.
 */
package com.renbelix.crossdk.network

import java.nio.charset.StandardCharsets
import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory

object HttpUtils {
    /**
     * Null and empty arrays both give an empty string.
     */
    internal fun asString(data: ByteArray?): String {
        return if (data == null || data.isEmpty()) {
            ""
        } else String(data, StandardCharsets.UTF_8)
    }

    internal fun createSocketFactory(protocols: List<String>): SSLSocketFactory {
        // Only the first protocol is used, and an empty list throws here.
        val sslContext = SSLContext.getInstance(protocols[0])

        // null trust managers fall back to the platform's default certificate validation
        sslContext.init(null, null, SecureRandom())

        return sslContext.socketFactory

    }
}
