/*
 * Runs the root command-line tool through cached root shells, one per mount-namespace choice, and
 * returns its trimmed text output. Every fetch goes through run, which sends one command to the
 * non-global shell and gets its output lines joined with newlines from ResultChecker. The same
 * file parses the tool's list lines and zygisk JSON into small data classes. It also holds a
 * second root shell, an error-log helper, an installer check, and the data types that reports and
 * update checks fill in.
 */
package unnamed

import android.content.Context
import android.util.Log
import org.json.JSONObject

/** The device's command-line tool and the root shells it runs in. */
object KsuCommands {
    /** Modules that the manager tracks: marked known in reports, and the only ones suggested. */
    @JvmField
    val trackedModules: List<String> = listOf("zram", "wireguard", "binder_linux", "overlay")

    // "extension list" lines; the groups are read by position.
    @JvmField
    val extensionListV1 = RegexHelpers(
        "^EXTENSION_LIST_V1 name=(\\S+) version=(\\S+) enabled=([01]) running=([01]) timestamp=(\\S+) " +
            "installing=([01]) builtin=([01])$"
    )

    /**
     * Group 5 here is builtin, while in V1 group 5 is the timestamp, so one group index means a
     * different field for each version.
     */
    @JvmField
    val extensionListV2 = RegexHelpers(
        "^EXTENSION_LIST_V2 name=(\\S+) version=(\\S+) source=(\\S+) priority=(\\S+) builtin=([01]) " +
            "autostart=([01]) visible=([01]) removable=([01])$"
    )

    /**
     * Groups: 1 name, 2 version, 3 source, 4 priority, 5 to 9 the V1 flags from enabled to
     * builtin, and 10 to 12 autostart, visible and removable.
     */
    @JvmField
    val extensionListV3 = RegexHelpers(
        "^EXTENSION_LIST_V3 name=(\\S+) version=(\\S+) source=(\\S+) priority=(\\S+) enabled=([01]) running=([01]) " +
            "timestamp=(\\S+) installing=([01]) builtin=([01]) autostart=([01]) visible=([01]) removable=([01])$"
    )

    /**
     * Key false is the app's own namespace and key true the global one; access goes only through
     * the synchronized shell(), so two threads never create two shells for one key.
     */
    private val shells = HashMap<Boolean, RootShell>()

    /** The shared root shell, in the global mount namespace when [globalMnt] is set. */
    @JvmStatic
    @Synchronized
    fun shell(globalMnt: Boolean): RootShell = shells.getOrPut(globalMnt) { createShell(globalMnt) }

    /**
     * Builds a new shell on each call and never stores it in the cache.
     */
    @JvmStatic
    fun createShell(globalMnt: Boolean): RootShell = RootShell(globalMnt)

    /** The tool's path: the `ksu.path` setting, or the device's. */
    @JvmStatic
    fun ksuPath(): String = System.getProperty("ksu.path") ?: "/data/adb/ksud"

    /**
     * The subcommand is appended without quoting, and the non-global shell is always used.
     */
    private fun run(subcommand: String) = ResultChecker.exec(shell(false), "${ksuPath()} $subcommand").trim()

    @JvmStatic
    fun fetchStatus(): String = run("status")

    @JvmStatic
    fun fetchVersion(): String = run("version")

    @JvmStatic
    fun fetchInfo(): String = run("info")

    /**
     * Empty and whitespace-only lines are dropped, so empty output gives an empty list rather than
     * a list holding one empty string.
     */
    @JvmStatic
    fun fetchList(): List<String> = run("list").lines().filter { it.isNotBlank() }

    /** Sets the tool's value; "" resets it. */
    @JvmStatic
    fun setValue(value: String): Boolean {
        val command = ShellCommand(shell(false))
        // Wraps the value in single quotes and turns each inner quote into '\'' (close, escaped
        // quote, reopen), so the shell sees one literal word; e.g. it's becomes 'it'\''s'.
        command.add("${ksuPath()} set '${value.replace("'", "'\\''")}'")
        return command.exec().isSuccess()
    }

    /** A module of the zygisk list, or null when it has no id. */
    @JvmStatic
    fun parseZygiskModule(json: JSONObject): ZygiskModule? {
        // A missing id gives optString's empty default, so it is skipped just like a blank one.
        val id = json.optString("id").trim()
        if (id.isEmpty()) return null
        // The name falls back to the id, enabled falls back to true, and version falls back to the
        // empty string when those keys are absent.
        return ZygiskModule(id, json.optString("name", id), json.optString("version"), json.optBoolean("enabled", true))
    }

    /** A boot config value with its surrounding quotes, if any, removed. */
    @JvmStatic
    fun parseConfigValue(raw: String): String = raw.trim().removeSurrounding("\"")
}

object MagiskCommands {
    @JvmField
    val shell = RootShell(false)
}

object AppLog {
    @JvmStatic
    fun e(message: String) {
        // Every message is logged at error level under the one tag.
        Log.e("KsuCli", message)
    }
}

object AppChecks {
    /** Whether no installer is recorded for the app, so it was side-loaded and may update itself. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isEmpty(context: Context): Boolean = context.packageManager.getInstallerPackageName(context.packageName).isNullOrEmpty()
}

data class ZygiskModule(val id: String, val name: String, val version: String, val enabled: Boolean)

/**
 * JvmOverloads lets Java callers leave out trailing fields, which then take the zero version code
 * and empty strings.
 */
data class UpdateInfo @JvmOverloads constructor(
    val versionCode: Long = 0L,
    val downloadUrl: String = "",
    val changelog: String = "",
)

data class BootConfig(val spoofRelease: String, val spoofVersion: String, val allowShell: Boolean)

/**
 * Holds the union of the V1, V2 and V3 list fields; version, timestamp and priority are numbers
 * here, while the patterns capture them as any non-space text.
 */
data class ExtensionInfo(
    @JvmField val name: String,
    @JvmField val version: Int,
    @JvmField val enabled: Boolean,
    @JvmField val running: Boolean,
    @JvmField val timestamp: Long,
    @JvmField val installing: Boolean,
    @JvmField val builtin: Boolean,
    @JvmField val priority: Int,
    @JvmField val autoStart: Boolean,
    @JvmField val visible: Boolean,
    @JvmField val removable: Boolean,
)
