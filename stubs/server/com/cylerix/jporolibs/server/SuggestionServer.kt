// Stand-in for the maker's suggestion server (the POROConfigs endpoints), which can't be had here.
package com.cylerix.jporolibs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

/**
 * Serves, on localhost, the suggested applications of a language as JSON and their banner images
 * by token, both read from dir/catalogue.tsv (language, token, image file per line).
 */
class SuggestionServer(private val dir: File) {
    private val catalogue = File(dir, "catalogue.tsv").readLines().filter { it.isNotBlank() }.map { it.split("\t") }
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val endpoint: String
        get() = "http://127.0.0.1:" + server.address.port

    init {
        server.createContext("/api/v1/mobile/application/") { exchange ->
            val language = query(exchange)["language"]
            val json = catalogue.filter { it[0] == language }.joinToString(",", "[", "]") { "{\"banner\":\"" + it[1] + "\"}" }
            send(exchange, 200, json.toByteArray(), "application/json")
        }
        server.createContext("/api/v1/mobile/file/get/") { exchange ->
            val row = catalogue.firstOrNull { it[1] == query(exchange)["token"] }
            if (row == null) send(exchange, 404, ByteArray(0), "text/plain")
            else send(exchange, 200, File(dir, row[2]).readBytes(), "image/png")
        }
        server.start()
    }

    fun stop() {
        server.stop(0)
    }

    private fun query(exchange: HttpExchange): Map<String, String> {
        return (exchange.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
    }

    private fun send(exchange: HttpExchange, code: Int, body: ByteArray, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
}
