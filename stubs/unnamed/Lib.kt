// Stand-ins for a kotlinx.coroutines state flow and a view model's scope under the names the code uses;
// each hands on to the library.
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalForInheritanceCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow

/** A MutableStateFlow; `h` is compareAndSet. */
@OptIn(ExperimentalForInheritanceCoroutinesApi::class)
class md5(initial: Any?) : MutableStateFlow<Any?> by MutableStateFlow(initial) {
    fun h(expect: Any?, update: Any?): Boolean = compareAndSet(expect, update)
}

/**
 * AndroidX makes a scope cancelled on clearing; this returns the state's own.
 */
object ViewModelKt {
    /** The scope that the settings state's work runs in. */
    @JvmStatic
    fun getViewModelScope(state: SettingsState): CoroutineScope = state.scope
}
