// Plain stand-in for the UI toolkit's snapshot system, which no served package exposes: a thread's
// current snapshot, transparent snapshots with read and write observers, and nested snapshots that
// are entered and disposed.
package unnamed

/** A read or write observer. */
interface j81 : y02

/** A block to run. */
fun interface n02 {
    fun a(): Any?
}

/** A snapshot. */
open class z95 {
    @JvmField var disposed = false

    /** A nested read-only snapshot that reports reads to [observer]. */
    fun u(observer: j81): z95 = nh6(observer)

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
class mh6(parent: lm3?, readObserver: j81?, writeObserver: y02?, mergeParentObservers: Boolean, ownsParent: Boolean) : lm3() {
    @JvmField var r: y02? =
        if (mergeParentObservers && parent is mh6) fa5.merge(readObserver, parent.r) else readObserver
    @JvmField var s: y02? = writeObserver
    @JvmField val t: Long = jb5.z()
}

/** A transparent read-only snapshot, owned by the thread that made it (`i`), with read observer `h`. */
class nh6(readObserver: y02?) : z95() {
    @JvmField var h: y02? = readObserver
    @JvmField val i: Long = jb5.z()
}

object fa5 {
    /** The thread's current snapshot; `A()` reads it. */
    @JvmField val b = Current()

    class Current : ThreadLocal<z95?>() {
        fun A(): Any? = get()
    }

    /** An observer that calls [observer] and then [parent]. */
    @JvmStatic fun i(observer: j81, parent: y02?, mergeReadObserver: Boolean): y02 = merge(observer, parent)!!

    internal fun merge(observer: y02?, parent: y02?): y02? =
        if (observer == null || parent == null) observer ?: parent
        else object : y02 {
            override fun j(value: Any?): Any? {
                observer.j(value)
                return parent.j(value)
            }
        }

    /** A new transparent snapshot over [parent] with [readObserver], not yet entered. */
    @JvmStatic fun e(parent: z95?, readObserver: j81?, mergeReadObserver: Boolean): z95 =
        mh6(parent as? lm3, readObserver, null, mergeReadObserver, false)
}

object jb5 {
    /** The current thread's id. */
    @JvmStatic fun z(): Long = Thread.currentThread().id
}

object ec0 {
    @JvmStatic fun m(value: Any?, message: String): Nothing = throw IllegalStateException(message + value)
}
