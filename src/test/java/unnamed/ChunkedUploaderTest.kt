/*
 * Drives ChunkedUploader against a LocalServer that stores uploads in a temporary folder and
 * records each chunk it receives as "sender:index". The tests cover a plain origin upload, the
 * choice of edge nodes and their round-robin use, and refusals before any chunk is sent. They also
 * cover resuming after a failed chunk and the single resend round after an incomplete merge. The
 * server starts lazily, so tests can set its options before their first upload. Progress callbacks
 * collect into a shared list.
 */
package unnamed

import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import java.io.IOException
import kotlin.random.Random

class ChunkedUploaderTest {
    @get:Rule val temp = TemporaryFolder()
    private val server by lazy { LocalServer(temp.newFolder("server"), "secret") }
    private val progress = mutableListOf<Pair<Long, Long>>()

    @After fun stop() = server.close()

    /**
     * Seeding Random with the size gives the same bytes for a given size, so contents repeat from
     * run to run.
     */
    private fun file(name: String, size: Int) = File(temp.root, name).apply { writeBytes(Random(size).nextBytes(size)) }

    private fun upload(file: File) = runBlocking {
        ChunkedUploader(OkHttpClient(), server.url, "secret").upload(file) { sent, total -> progress.add(sent to total) }
    }

    /**
     * Returns the exception that was thrown; the !! makes the test fail if the upload succeeds.
     */
    private fun failure(file: File) = runCatching { upload(file) }.exceptionOrNull()!!

    private fun edge(id: String, url: String) = EdgeNode(id, url, "t-$id")

    @Test
    fun uploadsAFileInChunksThatTheServerMerges() {
        // The extra 123 bytes leave a last chunk shorter than the others, so the merge must handle
        // an uneven tail.
        val file = file("dark.sukisu", (5 shl 20) + 123)
        val result = upload(file)
        assertFalse(result.viaEdge)
        assertEquals(listOf("origin:0", "origin:1", "origin:2"), server.received)
        assertArrayEquals(file.readBytes(), server.storedFile("dark.sukisu").readBytes())
        // The last progress report must show the whole file as sent, with sent and total both
        // equal to the file length.
        assertEquals(file.length() to file.length(), progress.last())
    }

    @Test
    fun onlyValidEdgeNodesTakeChunksRoundRobinAndTheUploadIsMerged() {
        val path = "/_edge/uploads/{id}"
        // Each entry differs from a and b in one respect: a repeated URL, a query, user info, a
        // non-loopback host, another path, or a token containing a space. Only a and b are
        // expected to take chunks.
        server.edgeNodes = listOf(
            edge("a", "http://127.0.0.1:{port}$path"),
            edge("dup", "http://127.0.0.1:{port}$path"),
            edge("query", "http://127.0.0.1:{port}$path?x=1"),
            edge("user", "http://u:p@127.0.0.1:{port}$path"),
            edge("remote", "http://10.1.2.3:{port}$path"),
            edge("path", "http://127.0.0.1:{port}/_edge/uploads/other"),
            EdgeNode("space", "http://localhost:{port}$path", "t space"),
            edge("b", "http://localhost:{port}$path"),
        )
        val file = file("wall.png", 7 shl 20)
        assertTrue(upload(file).viaEdge)
        // Edge chunks may arrive in any order, so the list is sorted by its last character, the
        // single-digit index. In this run chunks 0 and 3 go to the origin, and 1 and 2 alternate
        // between a and b.
        assertEquals(listOf("origin:0", "t-a:1", "t-b:2", "origin:3"), server.received.sortedBy { it.last() })
        assertArrayEquals(file.readBytes(), server.storedFile("wall.png").readBytes())
    }

    @Test
    fun refusesUnsupportedTypesEmptyFilesAndMismatchedSessions() {
        assertEquals("Unsupported upload file type", failure(file("theme.zip", 10)).message)
        assertEquals("Invalid upload file size", failure(file("empty.png", 0)).message)
        // A 16 MiB chunk size in the server's reply makes the session disagree with what the
        // uploader expects for a 100-byte file.
        server.chunkSize = 16L shl 20
        assertEquals("Upload session does not match the selected file", failure(file("a.webp", 100)).message)
    }

    @Test
    fun interruptedUploadResumesFromTheHeldChunks() {
        val file = file("light.sukisu", 5 shl 20)
        // The server rejects chunk 2 on the first try only. The second upload then finds chunks 0
        // and 1 held and sends just chunk 2.
        server.failOnce.add(2)
        assertTrue(failure(file) is IOException)
        assertEquals(listOf("origin:0", "origin:1"), server.received)
        upload(file)
        assertEquals(listOf("origin:0", "origin:1", "origin:2"), server.received)
        assertArrayEquals(file.readBytes(), server.storedFile("light.sukisu").readBytes())
    }

    @Test
    fun incompleteMergeGetsOneResendRound() {
        server.edgeNodes = listOf(edge("a", "http://127.0.0.1:{port}/_edge/uploads/{id}"))
        val file = file("one.jpg", 3 shl 20)
        server.edgeLosses = 1
        upload(file)
        // The edge node lost chunk 1; the resend round goes by position, so the origin takes it.
        assertEquals(listOf("origin:0", "origin:1"), server.received)
        assertArrayEquals(file.readBytes(), server.storedFile("one.jpg").readBytes())

        // Chunks 1 and 3 are lost; the resend sends 3 through the edge node again, which loses it.
        server.edgeLosses = 3
        assertEquals("Upload merge is incomplete", failure(file("two.jpg", 7 shl 20)).message)
    }
}
