// Plain stand-in for the UI toolkit's snapshot system, which no served package exposes: a thread's
// current snapshot, transparent snapshots with read and write observers, and nested snapshots that
// are entered and disposed.
package unnamed

/** A snapshot. */
open class Snapshot {
    @JvmField var disposed = false

    /** A nested read-only snapshot that reports reads to [readObserver]. */
    fun takeNestedSnapshot(readObserver: (Any?) -> Any?): Snapshot = TransparentObserverSnapshot(readObserver)

    /** Makes this the thread's current snapshot and returns the one it replaces. */
    fun makeCurrent(): Snapshot? = SnapshotKt.threadSnapshot.get().also { SnapshotKt.threadSnapshot.set(this) }

    fun dispose() {
        disposed = true
    }

    companion object {
        /** Makes [previous] the thread's current snapshot again. */
        @JvmStatic fun restoreCurrent(previous: Snapshot?) = SnapshotKt.threadSnapshot.set(previous)
    }
}

open class MutableSnapshot : Snapshot()

/**
 * A transparent mutable snapshot over [parent], owned by the thread that made it, with a read
 * observer (merged with the parent's when [mergeParentObservers]) and a write observer.
 */
class TransparentObserverMutableSnapshot(
    parent: MutableSnapshot?,
    readObserver: ((Any?) -> Any?)?,
    writeObserver: ((Any?) -> Any?)?,
    mergeParentObservers: Boolean,
    ownsParent: Boolean,
) : MutableSnapshot() {
    @JvmField var readObserver: ((Any?) -> Any?)? =
        if (mergeParentObservers && parent is TransparentObserverMutableSnapshot) SnapshotKt.merge(readObserver, parent.readObserver)
        else readObserver
    @JvmField var writeObserver: ((Any?) -> Any?)? = writeObserver
    @JvmField val threadId: Long = currentThreadId()
}

/** A transparent read-only snapshot, owned by the thread that made it. */
class TransparentObserverSnapshot(readObserver: ((Any?) -> Any?)?) : Snapshot() {
    @JvmField var readObserver: ((Any?) -> Any?)? = readObserver
    @JvmField val threadId: Long = currentThreadId()
}

object SnapshotKt {
    @JvmField val threadSnapshot = ThreadLocal<Snapshot?>()

    /** An observer that calls [readObserver] and then [parentObserver]. */
    @JvmStatic fun mergedReadObserver(readObserver: (Any?) -> Any?, parentObserver: ((Any?) -> Any?)?, mergeReadObserver: Boolean): (Any?) -> Any? =
        merge(readObserver, parentObserver)!!

    /**
     * Unlike the toolkit, mergedReadObserver here still merges when mergeReadObserver is false,
     * and merges an observer with itself, so that observer then runs twice.
     */
    internal fun merge(observer: ((Any?) -> Any?)?, parent: ((Any?) -> Any?)?): ((Any?) -> Any?)? =
        if (observer == null || parent == null) observer ?: parent
        else fun(value: Any?): Any? {
            observer(value)
            return parent(value)
        }

    /** A new transparent snapshot over [previousSnapshot] with [readObserver], not yet entered. */
    @JvmStatic fun createTransparentSnapshot(previousSnapshot: Snapshot?, readObserver: ((Any?) -> Any?)?, mergeReadObserver: Boolean): Snapshot =
        TransparentObserverMutableSnapshot(previousSnapshot as? MutableSnapshot, readObserver, null, mergeReadObserver, false)
}

fun currentThreadId(): Long = Thread.currentThread().id
