// Stand-ins for a kotlinx.coroutines state flow and UI toolkit calls under the short names the code uses;
// each hands on to the library.
package unnamed

import android.graphics.Typeface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalForInheritanceCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow

/** A MutableStateFlow; `h` is compareAndSet. */
@OptIn(ExperimentalForInheritanceCoroutinesApi::class)
class md5(initial: Any?) : MutableStateFlow<Any?> by MutableStateFlow(initial) {
    fun h(expect: Any?, update: Any?): Boolean = compareAndSet(expect, update)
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
