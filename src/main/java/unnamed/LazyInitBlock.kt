/*
 * A zero-argument function that runs the initializer chosen by its kind; every kind other than 13
 * throws IllegalArgumentException.
 */
package unnamed

/** The lazy initializers chosen by [kind]; 13 computes the kernel tag that DeviceInfo caches. */
class LazyInitBlock(private val kind: Byte) : () -> Any? {
    override fun invoke(): Any? = when (kind.toInt()) {
        13 -> DeviceInfo.getKernelTag()
        else -> throw IllegalArgumentException("Unknown initializer $kind")
    }
}
