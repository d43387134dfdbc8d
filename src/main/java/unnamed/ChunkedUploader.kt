/*
 * Uploads a local file to a server in chunks through a resumable session. upload checks the file's
 * type and size and picks a preferred chunk size. It posts the session metadata to "init",
 * verifies the returned session against the file, then sends the chunks that are not yet uploaded,
 * round-robin over the base upload URL and any accepted edge node URLs. Progress comes from a set
 * of finished chunk indices and a map of bytes in flight, both guarded by one lock. When edge
 * nodes are present, complete merges the upload, and any reported missing chunks are resent once
 * before a final check.
 */
package unnamed

import kotlinx.coroutines.coroutineScope
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File
import java.util.concurrent.TimeUnit

class ChunkedUploader(
    baseClient: OkHttpClient,
    private val baseUrl: String,
    private val authToken: String,
) {
    /**
     * Every request in this class goes through this client, which has caching, redirects and
     * automatic retry on connection failure turned off, and a ten-minute write timeout for large
     * chunk bodies.
     */
    private val client: OkHttpClient = baseClient.newBuilder().let { builder ->
        builder.cache(null)
        builder.followRedirects(false)
        builder.followSslRedirects(false)
        builder.retryOnConnectionFailure(false)
        builder.writeTimeout(10L, TimeUnit.MINUTES)
        builder.build()
    }
    private val defaultClient: OkHttpClient = sharedClient.value
    private val targetFactory = UploadTargetFactory()

    /**
     * Paths are appended to baseUrl as plain text, so baseUrl must end with a slash for the
     * uploads segment to join correctly.
     */
    fun newRequest(path: String): Request.Builder {
        val builder = Request.Builder()
        builder.url(baseUrl + "account/api/uploads/" + path)
        builder.header("Authorization", "Bearer $authToken")
        builder.header("X-Requested-With", "SukiSUThemeAdmin")
        builder.header("X-Client", "android")
        return builder
    }

    /**
     * Posts an empty JSON object to the session's complete endpoint; upload relies on the decoded
     * complete flag and missingChunks list.
     */
    suspend fun complete(uploadId: String): UploadCompleteResponse {
        val request = newRequest("$uploadId/complete")
        request.method("POST", "{}".toRequestBody(jsonMediaType))
        return executeRequest(client, request.build()) { body -> json.decodeFromString(UploadCompleteResponse.serializer(), body) }
    }

    suspend fun upload(file: File, listener: UploadProgressListener): UploadResult {
        val length = file.length()
        val extension = file.name.substringAfterLast('.', "").lowercase()
        // The extension is lowercased, so "PHOTO.JPG" matches "jpg"; a name without a dot gives an
        // empty extension and is rejected. The limits are 128 MiB for "sukisu" files and 12 MiB
        // for images.
        val maximumSize = when (extension) {
            "sukisu" -> 128L shl 20
            "jpg", "png", "jpeg", "webp" -> 12L shl 20
            else -> throw IllegalArgumentException("Unsupported upload file type")
        }

        require(file.isFile && length in 1..maximumSize) { "Invalid upload file size" }

        // For example, a 10 MiB file asks for 2 MiB chunks, a 40 MiB file for 4 MiB and a 100 MiB
        // file for 8 MiB; the server may answer with another size, which is checked below.
        val chunkSize = when {
            length < 16L shl 20 -> 2L shl 20
            length >= 64L shl 20 -> 8L shl 20
            else -> 4L shl 20
        }

        val metadata = (
            json.encodeToString(
                UploadInitRequest.serializer(),
                UploadInitRequest(
                    originalName = file.name,
                    totalSize = length,
                    identity = "${file.name}:$length:${file.lastModified()}",
                    preferredChunkSize = chunkSize,
                ),
            )
        ).toRequestBody(jsonMediaType)

        val initRequest = newRequest("init")
        initRequest.method("POST", metadata)
        val session = executeRequest(client, initRequest.build()) { body -> json.decodeFromString(UploadSession.serializer(), body) }

        // The session's chunk count must equal the ceiling division of length by chunkSize. For
        // example, 5 MiB in 2 MiB chunks gives (5 + 2 - 1) / 2 = 3.
        require(
            session.ok && hexIdPattern.matches(session.uploadId) &&
                session.chunkSize in minimumChunkSize..largeChunkSize &&
                session.totalSize == length &&
                session.totalChunks == (length + session.chunkSize - 1) / session.chunkSize,
        ) { "Upload session does not match the selected file" }

        // This check applies both to the session's resume list and to the merge's missing list:
        // any index outside 0 until totalChunks throws, and duplicates collapse into the set.
        fun validateChunks(chunks: List<Long>): Set<Long> {
            require(chunks.all { it in 0 until session.totalChunks }) { "Invalid upload chunk index" }
            return chunks.toSet()
        }

        val uploadedChunks = validateChunks(session.uploadedChunks).toMutableSet()
        val sentBytes = HashMap<Long, Long>()
        val lock = Any()
        var lastProgressReport = 0L

        val uploadUrlText = baseUrl + "account/api/uploads/" + session.uploadId
        // toHttpUrl throws IllegalArgumentException on malformed text, so that case is mapped to
        // null and reported by requireNotNull.
        val uploadUrl: HttpUrl? = try {
            uploadUrlText.toHttpUrl()
        } catch (e: IllegalArgumentException) {
            null
        }
        requireNotNull(uploadUrl) { "Invalid upload URL" }

        // The base upload URL is the first target, with a null token. Edge node targets follow,
        // drawn from at most 16 listed nodes.
        val parts = arrayListOf(targetFactory.create(uploadUrl, null))
        val seenUrls = mutableSetOf<String>()
        for (node in (session.edgeNodes ?: emptyList()).take(maximumAuxiliaryUrls)) {
            val uploadId = session.uploadId
            val token = node.token
            val nodeUrl: HttpUrl? = try {
                node.url.toHttpUrl()
            } catch (e: IllegalArgumentException) {
                null
            }
            // Edge nodes must use HTTPS (plain HTTP only on the local host), carry no credentials,
            // query or fragment, point at this upload and come with a printable ASCII token.
            if (nodeUrl != null &&
                (nodeUrl.scheme == "https" || (nodeUrl.scheme == "http" && nodeUrl.host in setOf("localhost", "127.0.0.1", "::1"))) &&
                nodeUrl.username.isEmpty() && nodeUrl.password.isEmpty() && nodeUrl.query == null && nodeUrl.fragment == null &&
                hexIdPattern.matches(uploadId) &&
                nodeUrl.encodedPath.startsWith("/_edge/uploads/$uploadId") &&
                node.id.isNotBlank() && token.isNotBlank() && token.length <= 8192 &&
                token.all { it in '!'..'~' } &&
                seenUrls.add(nodeUrl.toString())
            ) {
                // seenUrls.add is evaluated last, so a URL is recorded only after it passes every
                // other check, and a repeated URL fails the condition.
                parts.add(targetFactory.create(nodeUrl, node.token))
            }
        }

        // Reports finished chunks plus bytes in flight, at most every 100 ms unless forced.
        fun syncProgress(force: Boolean) {
            synchronized(lock) {
                val now = System.nanoTime()
                if (force || now - lastProgressReport >= 100_000_000L) {
                    var inFlight = 0L
                    var finished = 0L
                    for (index in uploadedChunks) {
                        // The last chunk may be short. For example, with length 5 MiB and 2 MiB
                        // chunks, index 2 counts 5 - 4 = 1 MiB.
                        finished += minOf(session.chunkSize, length - index * session.chunkSize)
                    }
                    for (bytes in sentBytes.values) {
                        inFlight += bytes
                    }
                    listener.onProgress((inFlight + finished).coerceIn(0L, length), length)
                    lastProgressReport = now
                }
            }
        }

        suspend fun uploadChunks(chunks: Collection<Long>, retryMissing: Boolean) = coroutineScope {
            chunks.forEachIndexed { position, index ->
                val target = parts[position % parts.size]
                val chunkStart = index * session.chunkSize
                val chunkLength = minOf(session.chunkSize, length - chunkStart)
                target.uploadChunk(client, file, session.uploadId, index, chunkStart, chunkLength, retryMissing) { sent ->
                    synchronized(lock) { sentBytes[index] = sent }
                    syncProgress(false)
                }
                // Under the lock, the chunk's in-flight entry is swapped for a finished index, so
                // progress never counts its bytes twice.
                synchronized(lock) {
                    sentBytes.remove(index)
                    uploadedChunks.add(index)
                }
                syncProgress(false)
            }
        }

        syncProgress(true)
        // Chunks the session already reports as uploaded are skipped, which resumes a partial
        // upload.
        val pending = (0 until session.totalChunks).filterNot(uploadedChunks::contains)
        uploadChunks(pending, false)

        // Uploads through edge nodes have to be merged explicitly.
        if (session.edgeNodes != null) {
            var merged = complete(session.uploadId)
            if (!merged.complete) {
                val missing = validateChunks(merged.missingChunks)
                require(missing.isNotEmpty()) { "Upload merge did not report missing chunks" }
                // Dropping the missing indices makes the reported progress fall back before they
                // are resent. Calling syncProgress while holding lock works because JVM monitors
                // are reentrant.
                synchronized(lock) {
                    uploadedChunks.removeAll(missing)
                    syncProgress(true)
                }
                // There is only one resend round: if the second complete call still reports the
                // upload as incomplete, the require below throws.
                uploadChunks(missing, true)
                merged = complete(session.uploadId)
            }
            require(merged.complete && merged.missingChunks.isEmpty()) { "Upload merge is incomplete" }
        }

        syncProgress(true)
        return UploadResult(session.uploadId, session.edgeNodes != null)
    }

    companion object {
        private val sharedClient = lazy { OkHttpClient() }
        private val json: Json = Json { explicitNulls = false; ignoreUnknownKeys = true }
        private val jsonMediaType: MediaType = "application/json; charset=utf-8".toMediaType()
        private val octetStreamMediaType: MediaType = "application/octet-stream".toMediaType()
        /**
         * Upload ids must be 8 to 64 hex characters, and edge node paths must embed the same id.
         */
        private val hexIdPattern = Regex("^[0-9a-fA-F]{8,64}$")
        private val sha256Pattern = Regex("^[0-9a-fA-F]{64}$")
        /**
         * The server's chunk size must lie between 1 MiB and 8 MiB.
         */
        private const val minimumChunkSize = 1L shl 20
        private const val largeChunkSize = 8L shl 20
        private const val maximumAuxiliaryUrls = 16
    }
}
