package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

/**
 * Replacement, on 127.0.0.1, for the outside servers that the app talks to: the iTunes Search API
 * (/search over data/catalogue.json, artwork under /artwork/) and the radio stations' stream
 * servers (/stream/<radio>: data/tone.mp3 in a loop, with ICY metadata naming the lines of
 * data/playlist.txt in turn, one a loop). configure() points the app's settings at it.
 */
class StubServer(private val data: File = File("stubs/data")) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val url = "http://127.0.0.1:${server.address.port}"

    init {
        server.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        server.createContext("/search", ::search)
        server.createContext("/artwork/", ::artwork)
        server.createContext("/stream/", ::stream)
        server.start()
    }

    fun configure() = apply {
        System.setProperty("itunes.search.url", "$url/search")
        System.setProperty("radio.stream.url", "$url/stream/")
    }

    override fun close() = server.stop(0)

    /** Songs whose artist, title and album hold every word of the term. */
    private fun search(exchange: HttpExchange) {
        val query = (exchange.requestURI.rawQuery ?: "").split("&").associate {
            it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
        val words = query["term"].orEmpty().lowercase().split(" ").filter(String::isNotBlank)
        val limit = query["limit"]?.toIntOrNull() ?: 50
        val catalogue = JSONArray(File(data, "catalogue.json").readText())
        val results = JSONArray()
        for (i in 0 until catalogue.length()) {
            val song = catalogue.getJSONObject(i)
            val text = "${song.getString("artistName")} ${song.getString("trackName")} ${song.getString("collectionName")}"
            if (words.isNotEmpty() && results.length() < limit && words.all { it in text.lowercase() }) {
                results.put(song.put("artworkUrl100", "$url/artwork/${song.remove("artwork")}"))
            }
        }
        val body = JSONObject().put("resultCount", results.length()).put("results", results).toString()
        respond(exchange, "application/json", body.toByteArray())
    }

    private fun artwork(exchange: HttpExchange) {
        val file = File(data, "artwork/" + File(exchange.requestURI.path).name)
        if (file.isFile) respond(exchange, "image/png", file.readBytes()) else exchange.sendResponseHeaders(404, -1)
        exchange.close()
    }

    private fun stream(exchange: HttpExchange) {
        val audio = File(data, "tone.mp3").readBytes()
        val titles = File(data, "playlist.txt").readLines().filter(String::isNotBlank)
        val icy = exchange.requestHeaders.getFirst("Icy-MetaData") == "1"
        exchange.responseHeaders.add("Content-Type", "audio/mpeg")
        if (icy) exchange.responseHeaders.add("icy-metaint", META_INTERVAL.toString())
        exchange.sendResponseHeaders(200, 0)
        var sinceMetadata = 0
        try {
            exchange.responseBody.use { out ->
                for (loop in generateSequence(0) { it + 1 }) {
                    var offset = 0
                    while (offset < audio.size) {
                        val count = if (icy) minOf(META_INTERVAL - sinceMetadata, audio.size - offset) else audio.size
                        out.write(audio, offset, count)
                        offset += count
                        sinceMetadata += count
                        if (icy && sinceMetadata == META_INTERVAL) {
                            out.write(metadata(titles[loop % titles.size]))
                            sinceMetadata = 0
                        }
                    }
                }
            }
        } catch (e: IOException) {
            // the player hung up
        }
    }

    /** One ICY metadata block: its length in 16-byte units, then StreamTitle, zero padded. */
    private fun metadata(title: String): ByteArray {
        val text = "StreamTitle='$title';".toByteArray()
        val units = (text.size + 15) / 16
        return byteArrayOf(units.toByte()) + text.copyOf(units * 16)
    }

    private fun respond(exchange: HttpExchange, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    companion object {
        const val META_INTERVAL = 8192
    }
}
