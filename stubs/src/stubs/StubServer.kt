package stubs

import org.json.JSONArray
import org.json.JSONObject
import java.io.BufferedOutputStream
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.net.URLDecoder
import kotlin.concurrent.thread

/**
 * Replacement, on 127.0.0.1, for the outside servers that the app talks to: the iTunes Search API
 * (/search over data/catalogue.json, artwork under /artwork/) and the radio stations' stream
 * servers (/stream/<radio>: data/tone.mp3 in a loop, with ICY metadata naming the lines of
 * data/playlist.txt in turn, one a loop). configure() points the app's settings at it.
 */
class StubServer(private val data: File = File("stubs/data")) : AutoCloseable {
    private val socket = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    val url = "http://127.0.0.1:${socket.localPort}"

    init {
        thread(isDaemon = true) {
            while (true) {
                val client = runCatching { socket.accept() }.getOrNull() ?: break
                thread(isDaemon = true) { client.use(::answer) }
            }
        }
    }

    fun configure() = apply {
        System.setProperty("itunes.search.url", "$url/search")
        System.setProperty("radio.stream.url", "$url/stream/")
    }

    override fun close() = socket.close()

    private fun answer(client: Socket) {
        val input = client.getInputStream().bufferedReader()
        val target = URI(input.readLine().split(" ")[1])
        val icy = generateSequence(input::readLine).takeWhile(String::isNotEmpty).any { it.equals("Icy-MetaData: 1", true) }
        val out = BufferedOutputStream(client.getOutputStream())
        val artwork = File(data, "artwork/" + File(target.path).name)
        try {
            when {
                target.path == "/search" -> respond(out, "application/json", search(target.rawQuery ?: "").toByteArray())
                target.path.startsWith("/artwork/") && artwork.isFile -> respond(out, "image/png", artwork.readBytes())
                target.path.startsWith("/stream/") -> stream(out, icy)
                else -> out.write("HTTP/1.0 404 Not Found\r\n\r\n".toByteArray())
            }
            out.flush()
        } catch (e: IOException) {
            // the client hung up
        }
    }

    /** Songs whose artist, title and album hold every word of the term, in the API's JSON form. */
    private fun search(query: String): String {
        val parameters = query.split("&").associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val words = parameters["term"].orEmpty().lowercase().split(" ").filter(String::isNotBlank)
        val catalogue = JSONArray(File(data, "catalogue.json").readText())
        val results = JSONArray()
        for (i in 0 until catalogue.length()) {
            val song = catalogue.getJSONObject(i)
            val text = "${song.getString("artistName")} ${song.getString("trackName")} ${song.getString("collectionName")}"
            if (words.isNotEmpty() && words.all { it in text.lowercase() }) {
                results.put(song.put("artworkUrl100", "$url/artwork/${song.remove("artwork")}"))
            }
        }
        return JSONObject().put("resultCount", results.length()).put("results", results).toString()
    }

    /** The tone, looped; asked for ICY metadata, each block names the title of its loop. */
    private fun stream(out: OutputStream, icy: Boolean) {
        val audio = File(data, "tone.mp3").readBytes()
        val titles = File(data, "playlist.txt").readLines().filter(String::isNotBlank)
        out.write("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\n${if (icy) "icy-metaint: $META_INTERVAL\r\n" else ""}\r\n".toByteArray())
        var sent = 0L
        while (true) {
            val title = titles[(sent / audio.size % titles.size).toInt()]
            out.write(audio[(sent++ % audio.size).toInt()].toInt())
            if (icy && sent % META_INTERVAL == 0L) out.write(metadata(title))
        }
    }

    /** One ICY metadata block: its length in 16-byte units, then StreamTitle, zero padded. */
    private fun metadata(title: String): ByteArray {
        val text = "StreamTitle='$title';".toByteArray()
        val units = (text.size + 15) / 16
        return byteArrayOf(units.toByte()) + text.copyOf(units * 16)
    }

    private fun respond(out: OutputStream, type: String, body: ByteArray) {
        out.write("HTTP/1.0 200 OK\r\nContent-Type: $type\r\nContent-Length: ${body.size}\r\n\r\n".toByteArray())
        out.write(body)
    }

    companion object {
        const val META_INTERVAL = 8192
    }
}
