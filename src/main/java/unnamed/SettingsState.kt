/*
 * Pairs the stored settings with a flow of SettingsData that the screens observe. Each setter
 * writes the store first and then publishes a changed copy, so the stored and published values
 * agree once the call returns. The flow starts from one full read of the store. The scope uses a
 * supervisor job, so one failed child does not cancel the others. Theme modes resolve into their
 * dark and light values through DarkModeResolver.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.update
import kotlin.coroutines.Continuation

/** The settings that the screens show, published through [flow], and the store behind them. */
class SettingsState(@JvmField val store: SettingsStore) : StringSink {
    @JvmField
    val flow = md5(store.read())

    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * flow.update retries the lambda until its compare-and-set succeeds, so concurrent setters
     * each build on the latest value, and the lambda may run more than once.
     */
    private fun publish(change: (SettingsData) -> SettingsData) = flow.update { change(it as SettingsData) }

    /** Sets the UI style, "material" or "miuix". */
    override fun accept(value: String) {
        store.setUiStyle(value)
        publish { it.copy(uiStyle = value) }
    }

    fun setMiuixEnabled(enabled: Boolean) = accept(if (enabled) "miuix" else "material")

    fun setTrackingEnabled(enabled: Boolean) {
        PreferenceWriter.putBoolean(store, "tracking_enabled", enabled)
        publish { it.copy(trackingEnabled = enabled) }
    }

    fun setSyncEnabled(enabled: Boolean) {
        PreferenceWriter.putBoolean(store, "sync_enabled", enabled)
        publish { it.copy(syncEnabled = enabled) }
    }

    /** Applies a [ScaleRequest], as UpdateBlock 29 does. */
    internal fun applyScale(request: ScaleRequest) {
        store.setUiScale(request.scale)
        publish { it.copy(uiScale = request.scale) }
    }
}

/** Takes a string, such as a chosen setting. */
fun interface StringSink {
    fun accept(value: String)
}

/** A request to scale the UI by [scale]. */
data class ScaleRequest(val scale: Float)

/** Kind 29: applies [request] to [state]'s settings. */
class UpdateBlock(
    private val state: SettingsState,
    private val request: ScaleRequest,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Any?>?,
    private val kind: Byte,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) =
        if (kind.toInt() == 29) state.applyScale(request) else throw IllegalArgumentException("Unknown update $kind")
}

/** What a theme mode allows for dark mode; modes are 0 (system), 1 (light), 2 (dark), each + 3 for miuix. */
class DarkModeState(private val mode: Int) {
    /**
     * E.g. mode 5 gives base 3: isSupported is true, enabledValue 5 and disabledValue 4. Mode 1
     * gives base 0 and isSupported false.
     */
    private val base = if (mode >= 3) 3 else 0

    /** Whether the mode can show dark: it follows the system or is dark. */
    fun isSupported(): Boolean = mode - base != 1

    fun enabledValue(): Int = base + 2

    fun disabledValue(): Int = base + 1

    companion object
}

object DarkModeResolver {
    /**
     * Out-of-range modes are clamped first, so -1 acts as 0 and 9 acts as 5.
     */
    @JvmStatic
    fun resolve(mode: Int) = DarkModeState(mode.coerceIn(0, 5))
}
