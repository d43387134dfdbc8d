/*
 * Checks how BatchCollector groups queued log events. A batch holds at most 64 events, and a new
 * batch starts when the next message would push the batch past its size limit. An oversize message
 * goes out alone, and the last partial batch is flushed when the channel closes.
 */
package unnamed

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class BatchCollectorTest {

    /**
     * The events are queued and the channel is closed before batchAndSend runs, so the collector
     * sees a finite stream and returns. Each batch is recorded as the lengths of its messages.
     */
    private fun batchSizes(vararg lengths: Int): List<List<Int>> = runBlocking {
        val collector = BatchCollector()
        lengths.forEach { collector.channel.send(LogEvent("x".repeat(it))) }
        collector.channel.close()
        val batches = mutableListOf<List<Int>>()
        collector.batchAndSend { batch -> batches.add(batch.map { it.message.length }) }
        batches
    }

    @Test
    fun sendsAtMost64EventsPerBatchUntilTheChannelCloses() {
        assertEquals(listOf(64, 1), batchSizes(*IntArray(65) { 1 }).map { it.size })
    }

    @Test
    fun overflowingEventStartsTheNextBatchAndOversizeEventGoesAlone() {
        // 20000 plus 20000 overflows, so the second event opens a new batch. 40000 alone exceeds
        // the limit and goes by itself. 5 and 7 share the final batch.
        assertEquals(
            listOf(listOf(20000), listOf(20000), listOf(40000), listOf(5, 7)),
            batchSizes(20000, 20000, 40000, 5, 7),
        )
    }
}
