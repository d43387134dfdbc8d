/*
 * Wraps a read of one SharedPreferences file as a suspend function of a coroutine scope, giving a
 * map of all its entries inside a Result.
 */
package unnamed

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * Loads the preferences file named [key], opened with the mode [jni], and yields its values. A
 * failure, such as a mode that the platform refuses, is returned as Result.failure.
 */
class ConfigLoadBlock(
    private val context: Context,
    private val jni: Int,
    private val key: String,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Any?>?,
) : suspend (CoroutineScope) -> Result<Any?> {
    /**
     * The read runs on the caller's dispatcher, and any exception it throws becomes the failure.
     */
    override suspend fun invoke(scope: CoroutineScope): Result<Any?> =
        runCatching { context.getSharedPreferences(key, jni).all }
}
