package unnamed

import kotlinx.coroutines.channels.Channel

class BatchCollector {

    /**
     * With 128 events queued, further sends suspend until the batcher drains some.
     */
    val channel = Channel<LogEvent>(128)

    /**
     * Sends queued events in batches of at most 64 events and 32768 characters.
     * An event that would overflow a batch starts the next one.
     */
    suspend fun batchAndSend(onSend: suspend (List<LogEvent>) -> Unit) {
        var pending: LogEvent? = null
        while (true) {
            // An event held back from the previous batch starts the next one; the loop ends once
            // the channel is closed and empty.
            val first = pending ?: channel.receiveCatching().getOrNull() ?: break
            pending = null
            val batch = arrayListOf(first)
            var buffered = first.message.length
            while (batch.size < 64 && buffered < 32768) {
                val event = channel.tryReceive().getOrNull() ?: break
                // The first event is always added, so a single message over 32768 characters is
                // still sent, alone.
                if (event.message.length > 32768 - buffered) {
                    pending = event
                    break
                }
                batch.add(event)
                buffered += event.message.length
            }
            onSend(batch)
        }
    }
}
