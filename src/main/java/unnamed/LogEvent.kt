package unnamed

/** A queued log event. */
data class LogEvent(val message: String)
