// Stand-ins for kotlinx.coroutines, Kotlin standard library and UI toolkit calls under the short names the code
// uses; each hands on to the library.
package unnamed

import android.graphics.Typeface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalForInheritanceCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** A MutableStateFlow; `h` is compareAndSet. */
@OptIn(ExperimentalForInheritanceCoroutinesApi::class)
class md5(initial: Any?) : MutableStateFlow<Any?> by MutableStateFlow(initial) {
    fun h(expect: Any?, update: Any?): Boolean = compareAndSet(expect, update)
}

object ur5 {
    /** launch; the context and start arguments are the call's defaults, as [mask] says. */
    @JvmStatic
    fun i0(scope: CoroutineScope, context: Any?, start: Any?, block: suspend (CoroutineScope) -> Unit, mask: Int): Job =
        scope.launch { block(this) }
}

object u06 {
    /** The scope that the settings state's work runs in. */
    @JvmStatic
    fun N(state: SettingsState): CoroutineScope = state.scope

    /** The Typeface style for a font weight and style (1 is italic): bold from weight 600. */
    @JvmStatic
    fun H(weight: vz1, style: Int): Int =
        (if (weight.h >= 600) Typeface.BOLD else 0) or (if (style == 1) Typeface.ITALIC else 0)
}

object al2 {
    @JvmStatic
    fun b(first: Any?, second: Any?): Boolean = first == second

    @JvmStatic
    fun n(value: Any?): Boolean = value != null
}

object m13 {
    @JvmStatic
    fun t(value: Int, minimum: Int, maximum: Int): Int = value.coerceIn(minimum, maximum)
}

object re5 {
    @JvmStatic
    fun H0(text: CharSequence): CharSequence = text.trim()
}
