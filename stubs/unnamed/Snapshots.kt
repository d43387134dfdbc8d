// Plain stand-in for the UI toolkit's snapshot system, which no served package exposes: a thread's
// current snapshot, transparent snapshots with read and write observers, and nested snapshots that
// are entered and disposed.
package unnamed

/** A snapshot. */
open class z95 {
    @JvmField var disposed = false

    /** A nested read-only snapshot that reports reads to [observer]. */
    fun u(observer: (Any?) -> Any?): z95 = nh6(observer)

    /** Makes this the thread's current snapshot and returns the one it replaces. */
    fun j(): z95? = (fa5.b.A() as z95?).also { fa5.b.set(this) }

    /** Disposes this snapshot. */
    fun c() {
        disposed = true
    }

    companion object {
        /** Makes [previous] the thread's current snapshot again. */
        @JvmStatic fun q(previous: z95?) = fa5.b.set(previous)
    }
}

/** A mutable snapshot. */
open class lm3 : z95()

/**
 * A transparent mutable snapshot over [parent], owned by the thread that made it (`t`), with read
 * observer `r` (merged with the parent's when [mergeParentObservers]) and write observer `s`.
 */
class mh6(parent: lm3?, readObserver: ((Any?) -> Any?)?, writeObserver: ((Any?) -> Any?)?, mergeParentObservers: Boolean, ownsParent: Boolean) : lm3() {
    @JvmField var r: ((Any?) -> Any?)? =
        if (mergeParentObservers && parent is mh6) fa5.merge(readObserver, parent.r) else readObserver
    @JvmField var s: ((Any?) -> Any?)? = writeObserver
    @JvmField val t: Long = jb5.z()
}

/** A transparent read-only snapshot, owned by the thread that made it (`i`), with read observer `h`. */
class nh6(readObserver: ((Any?) -> Any?)?) : z95() {
    @JvmField var h: ((Any?) -> Any?)? = readObserver
    @JvmField val i: Long = jb5.z()
}

object fa5 {
    /** The thread's current snapshot; `A()` reads it. */
    @JvmField val b = Current()

    class Current : ThreadLocal<z95?>() {
        fun A(): Any? = get()
    }

    /** An observer that calls [observer] and then [parent]. */
    @JvmStatic fun i(observer: (Any?) -> Any?, parent: ((Any?) -> Any?)?, mergeReadObserver: Boolean): (Any?) -> Any? = merge(observer, parent)!!

    internal fun merge(observer: ((Any?) -> Any?)?, parent: ((Any?) -> Any?)?): ((Any?) -> Any?)? =
        if (observer == null || parent == null) observer ?: parent
        else fun(value: Any?): Any? {
            observer(value)
            return parent(value)
        }

    /** A new transparent snapshot over [parent] with [readObserver], not yet entered. */
    @JvmStatic fun e(parent: z95?, readObserver: ((Any?) -> Any?)?, mergeReadObserver: Boolean): z95 =
        mh6(parent as? lm3, readObserver, null, mergeReadObserver, false)
}

object jb5 {
    /** The current thread's id. */
    @JvmStatic fun z(): Long = Thread.currentThread().id
}

object ec0 {
    @JvmStatic fun m(value: Any?, message: String): Nothing = throw IllegalStateException(message + value)
}
