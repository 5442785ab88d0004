// Stand-in for the IDE platform's certificate manager, which can't be had here.
package com.intellij.util.net.ssl

import javax.net.ssl.SSLContext

/** The IDE's trusted certificates: here the JDK's default SSL context. */
class CertificateManager {
    val sslContext: SSLContext get() = SSLContext.getDefault()

    companion object {
        private val instance = CertificateManager()

        fun getInstance(): CertificateManager = instance
    }
}
