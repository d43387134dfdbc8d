// Stand-in for the theme store's server (theme lists and uploads, with edge nodes) and the release API
// of the update check, which can't be had here: a small local HTTP server that keeps upload sessions
// and chunks in its data folder and merges them, and serves the theme lists and releases it holds.
package unnamed

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import java.io.Closeable
import java.io.File
import java.net.InetSocketAddress
import java.util.Collections
import java.util.UUID
import java.util.concurrent.Executors

class LocalServer(private val dataDir: File, private val token: String, port: Int = 0) : Closeable {
    /** Edge nodes handed to new sessions: id, URL ("{port}" and "{id}" filled in) and bearer token. */
    var edgeNodes: List<EdgeNode> = emptyList()

    /** A chunk size that init answers instead of the client's preference. */
    var chunkSize: Long? = null

    /** Chunk indices refused once with 503, as by an overloaded server. */
    val failOnce: MutableSet<Long> = Collections.synchronizedSet(mutableSetOf())

    /** How many chunks the edge nodes acknowledge and then lose. */
    @Volatile var edgeLosses = 0

    /** "<token or origin>:<index>" of every chunk stored. */
    val received: MutableList<String> = Collections.synchronizedList(mutableListOf())

    private val json = Json { ignoreUnknownKeys = true }
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val uploads = File(dataDir, "uploads")

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { exchange ->
            val (status, body) = try {
                route(exchange)
            } catch (e: Exception) {
                400 to "{\"error\":\"${e.message.orEmpty().replace("\"", "'")}\"}"
            }
            val bytes = body.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    override fun close() = server.stop(0)

    /** The merged copy of an uploaded file, once complete. */
    fun storedFile(name: String) = File(dataDir, "files/$name")

    private fun route(exchange: HttpExchange): Pair<Int, String> {
        val path = exchange.requestURI.path.trim('/').split('/')
        val bearer = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        return when {
            path.take(3) == listOf("account", "api", "uploads") -> {
                val rest = path.drop(3)
                when {
                    rest == listOf("init") && bearer == token -> init(exchange.requestBody.readBytes().decodeToString())
                    rest.size == 2 && rest[1] == "complete" && bearer == token -> complete(rest[0])
                    rest.size == 2 && exchange.requestMethod == "PUT" -> chunk(rest[0], rest[1].toLong(), "origin", exchange)
                    rest.size <= 2 -> 401 to "{}"
                    else -> 404 to "{}"
                }
            }
            path.size == 4 && path.take(3) == listOf("account", "api", "themes") ->
                File(dataDir, "themes/${path[3]}.json").takeIf { it.isFile }?.let { 200 to it.readText() } ?: (404 to "{}")
            path.take(2) == listOf("_edge", "uploads") && path.size == 4 && exchange.requestMethod == "PUT" ->
                if (edgeNodes.none { it.token == bearer }) 401 to "{}"
                else chunk(path[2], path[3].toLong(), bearer!!, exchange)
            path.size == 6 && path[0] == "repos" && path[3] == "releases" && path[4] == "tags" ->
                File(dataDir, "releases/${path[1]}/${path[2]}/${path[5]}.json").takeIf { it.isFile }
                    ?.let { 200 to it.readText() } ?: (404 to "{\"message\":\"Not Found\"}")
            else -> 404 to "{}"
        }
    }

    private fun sessionDir(id: String) = File(uploads, id).takeIf { id.matches(Regex("[0-9a-f]{32}")) && it.isDirectory }
        ?: throw IllegalArgumentException("unknown upload $id")

    private fun session(dir: File) = json.decodeFromString(UploadSession.serializer(), File(dir, "session.json").readText())

    private fun held(dir: File, session: UploadSession) =
        (0 until session.totalChunks).filter { File(dir, "$it.part").isFile }

    /** Starts a session, or resumes the one that holds the same file identity. */
    @Synchronized
    private fun init(body: String): Pair<Int, String> {
        val request = json.decodeFromString(UploadInitRequest.serializer(), body)
        require(request.totalSize > 0) { "empty upload" }
        val existing = uploads.listFiles()?.firstOrNull { File(it, "identity").takeIf(File::isFile)?.readText() == request.identity }
        val dir = existing ?: File(uploads, UUID.randomUUID().toString().replace("-", "")).apply {
            mkdirs()
            val size = chunkSize ?: request.preferredChunkSize.coerceIn(1L shl 20, 8L shl 20)
            val nodes = edgeNodes.map { it.copy(url = it.url.replace("{port}", "${server.address.port}").replace("{id}", name)) }
            val session = UploadSession(true, name, size, request.totalSize, (request.totalSize + size - 1) / size,
                edgeNodes = nodes.takeIf { it.isNotEmpty() })
            File(this, "session.json").writeText(json.encodeToString(UploadSession.serializer(), session))
            File(this, "name").writeText(File(request.originalName).name)
            File(this, "identity").writeText(request.identity)
        }
        val session = session(dir)
        return 200 to json.encodeToString(UploadSession.serializer(), session.copy(uploadedChunks = held(dir, session)))
    }

    private fun chunk(id: String, index: Long, from: String, exchange: HttpExchange): Pair<Int, String> {
        val dir = sessionDir(id)
        val session = session(dir)
        require(index in 0 until session.totalChunks) { "chunk $index out of range" }
        val bytes = exchange.requestBody.readBytes()
        require(bytes.size.toLong() == minOf(session.chunkSize, session.totalSize - index * session.chunkSize)) { "chunk $index has the wrong size" }
        if (failOnce.remove(index)) return 503 to "{}"
        synchronized(this) {
            if (from != "origin" && edgeLosses > 0) {
                edgeLosses--
                return 200 to "{}"
            }
        }
        File(dir, "$index.part.tmp").apply { writeBytes(bytes) }.renameTo(File(dir, "$index.part"))
        received.add("$from:$index")
        // Sessions without edge nodes are merged as soon as every chunk is held.
        if (session.edgeNodes == null) merge(dir, session)
        return 200 to "{}"
    }

    private fun complete(id: String): Pair<Int, String> {
        val dir = sessionDir(id)
        val missing = merge(dir, session(dir))
        return 200 to json.encodeToString(UploadCompleteResponse.serializer(), UploadCompleteResponse(missing.isEmpty(), missing))
    }

    /** Joins the chunks into the stored file when all are held; returns the missing indices. */
    @Synchronized
    private fun merge(dir: File, session: UploadSession): List<Long> {
        val missing = (0 until session.totalChunks).filterNot { File(dir, "$it.part").isFile }
        if (missing.isEmpty()) {
            val target = storedFile(File(dir, "name").readText()).apply { parentFile.mkdirs() }
            target.outputStream().use { out ->
                for (index in 0 until session.totalChunks) File(dir, "$index.part").inputStream().use { it.copyTo(out) }
            }
        }
        return missing
    }
}

/** Starts the server: LocalServer <port> <data folder> <token> [<edge id>:<edge token> ...]. */
fun main(args: Array<String>) {
    val server = LocalServer(File(args.getOrElse(1) { "server-data" }), args.getOrElse(2) { "token" }, args.getOrElse(0) { "8090" }.toInt())
    server.edgeNodes = args.drop(3).map { EdgeNode(it.substringBefore(':'), "http://127.0.0.1:{port}/_edge/uploads/{id}", it.substringAfter(':')) }
    println("listening on ${server.url}")
}
