/*
 * Builds device-identifying strings and loads config off the main thread. getDeviceId reads the
 * secure Android ID. getKernelTag joins an Android release number taken from the SDK level with a
 * kernel line taken from os.version. loadConfig runs a config block on the IO dispatcher and
 * suspends until the block returns its Result.
 */
package unnamed

import android.content.Context
import android.os.Build
import android.provider.Settings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object DeviceInfo {
    @Suppress("UNCHECKED_CAST")
    val cachedValue: Lazy<Any?> = lazy(LazyInitBlock(13.toByte()) as () -> Any?)

    @JvmStatic
    fun getDeviceId(context: Context): String =
        runCatching {
            // An exception thrown by the lookup gives "unknown_device", and so does a null or
            // blank ID.
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }.getOrNull()
            ?.takeIf { it.isNotBlank() }
            ?: "unknown_device"

    @JvmStatic
    fun getKernelTag(): String {
        val sdk = Build.VERSION.SDK_INT
        // SDK 37 and above all map to 17, and every SDK below 33 maps to 12; for example, SDK 34
        // gives 14.
        val androidVersion = when {
            sdk >= 37 -> 17
            sdk == 36 -> 16
            sdk == 35 -> 15
            sdk == 34 -> 14
            sdk == 33 -> 13
            else -> 12
        }

        val kernelVersion = runCatching {
            System.getProperty("os.version").orEmpty()
        }.getOrDefault("")

        // Falls back to a kernel line chosen by SDK level when the version is not recognised.
        val kernelSuffix = when {
            // "6.18" and "6.12" are tested before "6.1" because both of them also start with
            // "6.1".
            kernelVersion.startsWith("6.18") -> "6.18"
            kernelVersion.startsWith("6.12") -> "6.12"
            kernelVersion.startsWith("6.6") -> "6.6"
            kernelVersion.startsWith("6.1") -> "6.1"
            kernelVersion.startsWith("5.15") -> "5.15"
            sdk >= 36 -> "6.12"
            sdk >= 35 -> "6.6"
            else -> "5.15"
        }

        // For example, SDK 35 with os.version "6.6.30" gives "android15-6.6", and SDK 33 with an
        // unreadable version gives "android13-5.15".
        return "android$androidVersion-$kernelSuffix"
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun loadConfig(context: Context, jni: Int, key: String): Result<Any?> =
        withContext(
            Dispatchers.IO,
            ConfigLoadBlock(context, jni, key, null) as suspend CoroutineScope.() -> Result<Any?>
        )
}
