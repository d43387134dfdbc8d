/*
 * Uses Robolectric's application context to check DeviceInfo's device id, kernel tag and
 * preference loading. The device-id test writes ANDROID_ID into the shadow secure settings. The
 * kernel-tag test swaps the os.version system property and restores it in finally, so later tests
 * see the real value. DeviceInfo.cachedValue keeps the first tag computed even when later calls
 * give another result.
 */
package unnamed

import android.content.Context
import android.provider.Settings
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DeviceInfoTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun deviceIdIsTheAndroidIdOrUnknownWhenBlank() {
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        assertEquals("a1b2c3", DeviceInfo.getDeviceId(context))
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "  ")
        // A whitespace-only id counts as blank and gives the fallback value.
        assertEquals("unknown_device", DeviceInfo.getDeviceId(context))
    }

    @Test
    fun kernelTagFollowsSdkAndKernelAndIsCachedOnce() {
        val saved = System.getProperty("os.version")
        try {
            System.setProperty("os.version", "6.1.75-g0a1b")
            // The tag joins the release line with the kernel's major.minor, so 6.1.75-g0a1b
            // contributes 6.1.
            assertEquals("android15-6.1", DeviceInfo.getKernelTag())
            assertEquals("android15-6.1", DeviceInfo.cachedValue.value)
            // An unrecognised kernel falls back to the line of SDK 35; the cached value stays.
            System.setProperty("os.version", "4.19.0")
            assertEquals("android15-6.6", DeviceInfo.getKernelTag())
            assertEquals("android15-6.1", DeviceInfo.cachedValue.value)
        } finally {
            System.setProperty("os.version", saved)
        }
    }

    @Test
    fun loadConfigReturnsTheStoredValuesOrAFailure() = runBlocking {
        context.getSharedPreferences("device", Context.MODE_PRIVATE).edit().putString("slot", "a").commit()
        // loadConfig wraps the preference map in a Result, and getOrThrow would raise any failure
        // it holds.
        assertEquals(mapOf("slot" to "a"), DeviceInfo.loadConfig(context, Context.MODE_PRIVATE, "device").getOrThrow())
        // A name with a path separator is refused by the platform.
        val refused = DeviceInfo.loadConfig(context, Context.MODE_PRIVATE, "../device")
        assertTrue(refused.exceptionOrNull() is IllegalArgumentException)
    }
}
