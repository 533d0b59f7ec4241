// Part of the stand-in for the SVGAPlayer fork (com.opensource.svgaplayer): loads an animation file
// from the app's assets or from a URL and hands back an SVGAVideoEntity. Written from the app's
// calls. It really reads the file: an SVGA 2 file (zlib-deflated protobuf) or an SVGA 1 zip
// (movie.spec JSON, or movie.binary protobuf), of which it takes the movie header only: view box
// size, frame rate and frame count. Downloads go through HttpURLConnection, so the HTTP response
// cache the app installs keeps them. Work runs on a background thread; callbacks come on the main
// thread, onError when the file cannot be had or read.
package com.opensource.svgaplayer

import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.Inflater
import java.util.zip.ZipInputStream

class SVGAParser(context: Context) {

    interface ParseCompletion {
        fun onComplete(videoItem: SVGAVideoEntity)
        fun onError()
    }

    /** Fetches a URL's bytes; complete gets them as a stream, failure the error. */
    open class FileDownloader {
        /** Starts the download on a background thread; the returned function cancels it. */
        open fun resume(url: URL, complete: (inputStream: InputStream) -> Unit, failure: (e: Exception) -> Unit): () -> Unit {
            var cancelled = false
            executor.execute {
                try {
                    val connection = url.openConnection() as HttpURLConnection
                    connection.connectTimeout = 20_000
                    connection.readTimeout = 20_000
                    connection.requestMethod = "GET"
                    connection.connect()
                    val bytes = try {
                        if (connection.responseCode !in 200..299) {
                            throw java.io.IOException("HTTP ${connection.responseCode} for $url")
                        }
                        connection.inputStream.use { it.readBytes() }
                    } finally {
                        connection.disconnect()
                    }
                    if (!cancelled) complete(ByteArrayInputStream(bytes))
                } catch (e: Exception) {
                    if (!cancelled) failure(e)
                }
            }
            return { cancelled = true }
        }
    }

    private val context: Context = context.applicationContext ?: context

    var fileDownloader = FileDownloader()

    fun decodeFromAssets(name: String, callback: ParseCompletion?) {
        executor.execute {
            val entity = try {
                context.assets.open(name).use { parse(it.readBytes()) }
            } catch (e: Exception) {
                null
            }
            deliver(entity, callback)
        }
    }

    /** Loads and parses the file at url; the returned function cancels (no callback follows). */
    fun decodeFromURL(url: URL?, callback: ParseCompletion?): (() -> Unit)? {
        if (url == null) {
            deliver(null, callback)
            return null
        }
        var cancelled = false
        val cancelDownload = fileDownloader.resume(url, { input ->
            val entity = try {
                input.use { parse(it.readBytes()) }
            } catch (e: Exception) {
                null
            }
            if (!cancelled) deliver(entity, callback)
        }, {
            if (!cancelled) deliver(null, callback)
        })
        return {
            cancelled = true
            cancelDownload()
        }
    }

    private fun deliver(entity: SVGAVideoEntity?, callback: ParseCompletion?) {
        if (callback == null) return
        mainHandler.post {
            if (entity != null) callback.onComplete(entity) else callback.onError()
        }
    }

    companion object {
        private val executor: ExecutorService = Executors.newCachedThreadPool()
        private val mainHandler = Handler(Looper.getMainLooper())

        /** Reads the movie header of an SVGA file; null when it is not one. */
        internal fun parse(bytes: ByteArray): SVGAVideoEntity? {
            if (bytes.size > 4 && bytes[0] == 'P'.code.toByte() && bytes[1] == 'K'.code.toByte()) {
                return parseZip(bytes)
            }
            return parseMovieEntity(inflate(bytes) ?: return null)
        }

        private fun inflate(bytes: ByteArray): ByteArray? {
            val inflater = Inflater()
            return try {
                inflater.setInput(bytes)
                val out = ByteArrayOutputStream(bytes.size * 2)
                val buffer = ByteArray(8192)
                while (!inflater.finished()) {
                    val count = inflater.inflate(buffer)
                    if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) break
                    out.write(buffer, 0, count)
                }
                if (inflater.finished()) out.toByteArray() else null
            } catch (e: Exception) {
                null
            } finally {
                inflater.end()
            }
        }

        private fun parseZip(bytes: ByteArray): SVGAVideoEntity? {
            var spec: ByteArray? = null
            var binary: ByteArray? = null
            ZipInputStream(ByteArrayInputStream(bytes)).use { zip ->
                while (true) {
                    val entry = zip.nextEntry ?: break
                    when (entry.name.substringAfterLast('/')) {
                        "movie.binary" -> binary = zip.readBytes()
                        "movie.spec" -> spec = zip.readBytes()
                    }
                }
            }
            binary?.let { return parseMovieEntity(it) }
            val json = spec ?: return null
            val movie = JSONObject(String(json, Charsets.UTF_8)).getJSONObject("movie")
            val viewBox = movie.optJSONObject("viewBox")
            return SVGAVideoEntity(
                viewBox?.optDouble("width", 0.0) ?: 0.0,
                viewBox?.optDouble("height", 0.0) ?: 0.0,
                movie.optInt("fps", 20),
                movie.optInt("frames", 0)
            )
        }

        /** MovieEntity: field 2 is the MovieParams message (1 width, 2 height floats; 3 fps, 4 frames). */
        private fun parseMovieEntity(bytes: ByteArray): SVGAVideoEntity? {
            val reader = ProtoReader(bytes, 0, bytes.size)
            while (reader.hasMore()) {
                val tag = reader.varint().toInt()
                if (tag ushr 3 == 2 && tag and 7 == 2) {
                    val length = reader.varint().toInt()
                    return parseParams(ProtoReader(bytes, reader.position, reader.position + length))
                }
                reader.skip(tag and 7)
            }
            return null
        }

        private fun parseParams(reader: ProtoReader): SVGAVideoEntity {
            var width = 0f
            var height = 0f
            var fps = 20
            var frames = 0
            while (reader.hasMore()) {
                val tag = reader.varint().toInt()
                when {
                    tag == (1 shl 3 or 5) -> width = reader.float()
                    tag == (2 shl 3 or 5) -> height = reader.float()
                    tag == (3 shl 3) -> fps = reader.varint().toInt()
                    tag == (4 shl 3) -> frames = reader.varint().toInt()
                    else -> reader.skip(tag and 7)
                }
            }
            return SVGAVideoEntity(width.toDouble(), height.toDouble(), fps, frames)
        }
    }

    /** Just enough of the protobuf wire format to walk fields. */
    private class ProtoReader(private val bytes: ByteArray, var position: Int, private val end: Int) {
        fun hasMore() = position < end

        fun varint(): Long {
            var result = 0L
            var shift = 0
            while (shift < 64) {
                val b = bytes[position++].toInt()
                result = result or ((b and 0x7f).toLong() shl shift)
                if (b and 0x80 == 0) return result
                shift += 7
            }
            throw IllegalStateException("bad varint")
        }

        fun float(): Float {
            val bits = (bytes[position].toInt() and 0xff) or
                    ((bytes[position + 1].toInt() and 0xff) shl 8) or
                    ((bytes[position + 2].toInt() and 0xff) shl 16) or
                    ((bytes[position + 3].toInt() and 0xff) shl 24)
            position += 4
            return java.lang.Float.intBitsToFloat(bits)
        }

        fun skip(wireType: Int) {
            when (wireType) {
                0 -> varint()
                1 -> position += 8
                2 -> position += varint().toInt()
                5 -> position += 4
                else -> throw IllegalStateException("wire type $wireType")
            }
        }
    }
}

