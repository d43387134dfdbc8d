/*
 * Defines the JSON messages of a chunked upload protocol and sends one chunk at a time over HTTP.
 * executeRequest runs a blocking OkHttp call on the IO dispatcher, turns any non-success status
 * into an IOException and hands the body text to a parser. UploadTarget pairs a base URL with an
 * optional bearer token. Its uploadChunk appends the chunk index as a path segment and PUTs a
 * streaming body that reads the byte range straight from the file, so a chunk is never held in
 * memory whole. UploadTargetFactory builds targets from a URL and token with no further checks.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile

fun interface UploadProgressListener {
    fun onProgress(sent: Long, total: Long)
}

data class UploadResult(val uploadId: String, val viaEdge: Boolean)

@Serializable
data class UploadInitRequest(
    val originalName: String,
    val totalSize: Long,
    val identity: String,
    val preferredChunkSize: Long,
)

@Serializable
data class EdgeNode(val id: String, val url: String, val token: String)

/**
 * Reply to an upload init. The defaults let the server omit uploadedChunks and edgeNodes; an
 * omitted field then reads as no chunks held and no edge nodes offered.
 */
@Serializable
data class UploadSession(
    val ok: Boolean,
    val uploadId: String,
    val chunkSize: Long,
    val totalSize: Long,
    val totalChunks: Long,
    val uploadedChunks: List<Long> = emptyList(),
    val edgeNodes: List<EdgeNode>? = null,
)

/**
 * An omitted missingChunks reads as an empty list.
 */
@Serializable
data class UploadCompleteResponse(val complete: Boolean, val missingChunks: List<Long> = emptyList())

/** Runs [request] off the caller's thread, fails on a non-success status and parses the body. */
suspend fun <T> executeRequest(client: OkHttpClient, request: Request, parse: (String) -> T): T =
    withContext(Dispatchers.IO) {
        /**
         * use closes the response and its body on every path, including when the IOException below
         * is thrown.
         */
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for ${request.method} ${request.url.encodedPath}")
            // The whole body is read as a string before parse runs. A parser that ignores the
            // text, as uploadChunk's does, still has the body consumed.
            parse(response.body.string())
        }
    }

class UploadTargetFactory {
    fun create(url: HttpUrl, token: String?): UploadTarget = UploadTarget(url, token)
}

/** Where chunks go: the base upload URL (no token) or an edge node (its bearer token). */
class UploadTarget(private val url: HttpUrl, private val token: String?) {

    /** PUTs bytes [start] to start + [length] of [file] as chunk [index], reporting bytes sent. */
    suspend fun uploadChunk(
        client: OkHttpClient,
        file: File,
        uploadId: String,
        index: Long,
        start: Long,
        length: Long,
        retryMissing: Boolean,
        onSent: (Long) -> Unit,
    ) {
        // The body is produced lazily: OkHttp calls writeTo while sending. Each call opens the
        // file again and seeks to start, so a repeated write begins from the chunk's first byte.
        val body = object : RequestBody() {
            override fun contentType() = octetStream
            // Declaring the exact length sends a Content-Length header instead of chunked
            // encoding, so writeTo must write exactly length bytes.
            override fun contentLength() = length
            override fun writeTo(sink: BufferedSink) {
                RandomAccessFile(file, "r").use { input ->
                    input.seek(start)
                    val buffer = ByteArray(64 * 1024)
                    var sent = 0L
                    while (sent < length) {
                        // Each read asks for the smaller of the 64 KiB buffer and the bytes still
                        // owed. For example, length 150000 asks for 65536, 65536 and then 18928,
                        // and a read may return fewer bytes than asked.
                        val read = input.read(buffer, 0, minOf(buffer.size.toLong(), length - sent).toInt())
                        // A negative read means the file ended before the range did, for instance
                        // because it shrank after the range was computed. Throwing here stops a
                        // body shorter than the declared length from going out.
                        if (read < 0) throw IOException("$file ended before chunk $index of $uploadId")
                        sink.write(buffer, 0, read)
                        sent += read
                        // sent counts bytes within this chunk only, not across the file. The
                        // callback runs on whichever thread OkHttp uses to write the body.
                        onSent(sent)
                    }
                }
            }
        }
        // Only the index is appended, so the URL must already identify the upload. For example, a
        // base ending in /u/abc sends chunk 3 to /u/abc/3.
        val request = Request.Builder()
            .url(url.newBuilder().addPathSegment(index.toString()).build())
            .apply { if (token != null) header("Authorization", "Bearer $token") }
            .apply { if (retryMissing) header("X-Upload-Retry", "1") }
            .put(body)
            .build()
        // The parser ignores the body, so only the status matters. A failure reaches the caller as
        // executeRequest's IOException.
        executeRequest(client, request) { }
    }

    private companion object {
        /**
         * Parsed once and shared by every chunk body.
         */
        val octetStream = "application/octet-stream".toMediaType()
    }
}
