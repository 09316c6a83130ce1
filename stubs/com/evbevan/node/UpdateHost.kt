/**
 * Stand-in for the update host (updates.example, which can't be had here): a small HTTP server on
 * 127.0.0.1 over a folder. publish() releases a build as the vendor does: the file goes into the
 * folder and the manifest names its version, file, size and SHA-256; every GET serves what the
 * folder holds, so a file changed after its release no longer matches its published hash.
 */
package com.evbevan.node

import com.evbevan.app.crypto.CryptoEngine
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

class UpdateHost(private val dir: File) {
    private var server: HttpServer? = null

    /** Binds 127.0.0.1 on a free port and returns the base URL. */
    fun start(): String {
        dir.mkdirs()
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
        s.createContext("/") { ex ->
            val f = File(dir, ex.requestURI.path.trim('/'))
            val bytes = if (f.isFile && f.parentFile == dir) f.readBytes() else null
            ex.sendResponseHeaders(if (bytes != null) 200 else 404, bytes?.size?.toLong() ?: -1L)
            bytes?.let { b -> ex.responseBody.use { it.write(b) } }
            ex.close()
        }
        s.start()
        server = s
        return "http://127.0.0.1:${s.address.port}"
    }

    /** Releases [file] as [versionName] ([versionCode]) under [manifest]. */
    fun publish(versionCode: Long, versionName: String, file: File, manifest: String = "latest.json") {
        val copy = file.copyTo(File(dir, file.name), overwrite = true)
        File(dir, manifest).writeText(
            """{"versionCode":$versionCode,"versionName":"$versionName","file":"${copy.name}","size":${copy.length()},""" +
                """"sha256":"${CryptoEngine.sha256Hex(copy.readBytes())}"}""",
        )
    }

    fun stop() { server?.stop(0); server = null }
}
