/*
 * Wraps each profile-installer step as a kind-selected suspend block, while the file work lives in
 * ProfileFiles. Every step ends in report, which hands the code to the installer callback, writes
 * it to the result file and turns it into a Result. ResultLoader.load therefore reads back
 * whichever step ran last. The blocks that take no context reach storage through the Application
 * instance, so they need App.onCreate to have run.
 */
package unnamed

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import kotlin.coroutines.Continuation

/**
 * The profile installer's work in the app's storage: the baseline profile that the app ships
 * (assets/dexopt/baseline-prof.txt) is installed into files/profileinstaller, and a skip file there
 * marks the current install as handled. Each outcome is reported through the installer's logging
 * callback and recorded for ResultLoader.
 */
internal object ProfileFiles {
    private const val ASSET = "dexopt/baseline-prof.txt"

    /**
     * mkdirs runs on every call, so each file accessor still works after the directory has been
     * deleted; its return value is ignored because it is also false when the directory already
     * exists.
     */
    private fun dir(context: Context) = File(context.filesDir, "profileinstaller").apply { mkdirs() }
    fun skipFile(context: Context) = File(dir(context), "skip")
    fun resultFile(context: Context) = File(dir(context), "result")

    /**
     * The callback runs before the result file is written, so it receives the code even if that
     * write throws. A success Result carries the code itself.
     */
    private fun report(context: Context, code: Int, error: Throwable? = null): Result<Any?> {
        ProfileInstallerHelper(0.toByte()).onResultReceived(code, error)
        resultFile(context).writeText(code.toString())
        return if (error == null) Result.success(code) else Result.failure(error)
    }

    fun installProfile(context: Context): Result<Any?> {
        val profile = try {
            // An asset that cannot be opened as a file descriptor is stored compressed in the APK.
            runCatching { context.assets.openFd(ASSET).close() }.onFailure { if (it is FileNotFoundException) ProfileInstallerHelper(0.toByte()).onDiagnosticReceived() }
            // Reads the whole asset into memory; a missing asset throws an IOException that the
            // catch below handles.
            context.assets.open(ASSET).use { it.readBytes() }
        } catch (e: IOException) {
            // Returns from installProfile out of the initializer, so the target file is never
            // touched when the asset cannot be read.
            return report(context, ProfileInstallerHelper.RESULT_BASELINE_PROFILE_NOT_FOUND, e)
        }
        val target = File(dir(context), "primary.prof")
        return try {
            // Identical bytes report already installed and leave the file untouched; any
            // difference, including a shorter file, rewrites it.
            if (target.isFile && target.readBytes().contentEquals(profile)) {
                report(context, ProfileInstallerHelper.RESULT_ALREADY_INSTALLED)
            } else {
                target.writeBytes(profile)
                report(context, ProfileInstallerHelper.RESULT_INSTALL_SUCCESS)
            }
        } catch (e: IOException) {
            // Also catches an IOException from report's own result-file write in either branch,
            // then reports again with the IO code.
            report(context, ProfileInstallerHelper.RESULT_IO_EXCEPTION, e)
        }
    }

    /** Writes the skip file with the time the app was last updated. */
    fun installSkipFile(context: Context): Result<Any?> = try {
        // lastUpdateTime is in milliseconds since the epoch and is written as decimal text.
        skipFile(context).writeText(context.packageManager.getPackageInfo(context.packageName, 0).lastUpdateTime.toString())
        report(context, ProfileInstallerHelper.RESULT_INSTALL_SKIP_FILE_SUCCESS)
    } catch (e: IOException) {
        report(context, ProfileInstallerHelper.RESULT_IO_EXCEPTION, e)
    }

    fun deleteSkipFile(context: Context): Result<Any?> {
        // The delete result is ignored, so a skip file that was already missing still reports
        // success.
        skipFile(context).delete()
        return report(context, ProfileInstallerHelper.RESULT_DELETE_SKIP_FILE_SUCCESS)
    }
}

/** Kind 2: installs the baseline profile. */
class ContextIoBlock(
    private val context: Context,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Any?>?,
    private val kind: Byte,
) : suspend (CoroutineScope) -> Result<Any?> {
    override suspend fun invoke(scope: CoroutineScope): Result<Any?> =
        if (kind.toInt() == 2) ProfileFiles.installProfile(context) else throw IllegalArgumentException("Unknown block $kind")
}

/** Kind 2: installs the skip file. */
class IoBlock(
    @Suppress("UNUSED_PARAMETER") arity: Int,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Any?>?,
    private val kind: Byte,
) : suspend (CoroutineScope) -> Result<Any?> {
    override suspend fun invoke(scope: CoroutineScope): Result<Any?> =
        if (kind.toInt() == 2) ProfileFiles.installSkipFile(App.getContext()) else throw IllegalArgumentException("Unknown block $kind")
}

/** Deletes the skip file. */
class ResultIoBlock(
    @Suppress("UNUSED_PARAMETER") arity: Int,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Any?>?,
) : suspend (CoroutineScope) -> Result<Any?> {
    override suspend fun invoke(scope: CoroutineScope): Result<Any?> = ProfileFiles.deleteSkipFile(App.getContext())
}

/**
 * load throws NumberFormatException if the result file does not hold a whole number; otherwise it
 * returns the code as a boxed Int.
 */
object ResultLoader {
    /** The last result code that the profile installer recorded; fails when there is none. */
    @JvmStatic
    fun load(): Any? = ProfileFiles.resultFile(App.getContext()).readText().trim().toInt()
}

enum class SortOrder { NAME, STARS, UPDATED }
