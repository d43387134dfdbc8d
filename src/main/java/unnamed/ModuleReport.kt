/*
 * Names kernel modules for the blocklist and describes the report built from them. Raw paths and
 * blocklist lines pass through canonicalName, which returns null unless the result passes
 * isSafeConfigName, before they can be written into a config or command-line list. The report
 * holds one entry per module together with totals and the chosen load plan. The small function
 * classes each choose their behaviour by a byte kind and throw IllegalArgumentException for any
 * kind they do not know, so a kind only works with the class it belongs to.
 */
package unnamed

import kotlin.jvm.internal.FunctionReferenceImpl
import org.json.JSONArray

/** Kernel module names as the blocklist uses them. */
object ModuleNames {
    /** The /ksu_config entry that lists modules to block, e.g. "block_modules=a,b". */
    const val CONFIG_PREFIX = "block_modules="

    /** The same list passed on the kernel command line, where a lost /ksu_config is recovered from. */
    const val RECOVERY_PREFIX = "ksu.block_modules="

    /**
     * matches() must match the whole name, so every character must be in the set, and the + makes
     * an empty name fail. canonicalName is gated by this too: "foo.bar.ko" loses ".ko", leaves
     * "foo.bar", and the dot makes the result null.
     */
    private val safeName = Regex("[A-Za-z0-9_-]+")

    /** "kernel/drivers/foo-bar.ko" gives "foo_bar": the file name without ".ko", with '-' as '_'. */
    @JvmStatic
    fun canonicalName(raw: String): String? =
        raw.trim().substringAfterLast('/').removeSuffix(".ko").replace('-', '_').takeIf(::isSafeConfigName)

    /** Whether [name] can be written into a config line: letters, digits, '_' and '-' only. */
    @JvmStatic
    fun isSafeConfigName(name: String): Boolean = safeName.matches(name)
}

/** A module in /proc/modules and the modules it uses. */
data class ModuleInfo(val name: String, val deps: List<String>)

/** A module of modules.dep: its path and direct dependencies. */
data class ModuleDef(@JvmField val name: String, @JvmField val path: String, @JvmField val deps: Set<String>)

/** A module that depends on a reported one. */
data class ModuleFlags(
    @JvmField val name: String,
    @JvmField val loaded: Boolean,
    @JvmField val inLoadList: Boolean,
    @JvmField val blocked: Boolean,
)

/**
 * Each row carries one status value, with the configured, blocked, loaded and deviceBlocklisted
 * facts kept as separate flags; Op kinds 23 and 24 read status and name as sort keys.
 */
data class ModuleEntry(
    val name: String,
    val status: ModuleStatus,
    @JvmField val configured: Boolean,
    @JvmField val blocked: Boolean,
    @JvmField val loaded: Boolean,
    val known: Boolean,
    @JvmField val deviceBlocklisted: Boolean,
    val path: String?,
    val dependencies: List<ModuleFlags>,
)

/**
 * Enums compare by ordinal, so sorting by status (Op 23) follows this declared order:
 * BlockedLoaded rows come first and NotFound rows last.
 */
enum class ModuleStatus { BlockedLoaded, Blocked, ConfigPending, DeviceBlocklist, NotFound }

/** Where the runtime blocklist was read from. */
enum class ModuleSource { Sysfs, Cmdline, None }

/** Which list becomes the effective selection; the order is relied on by readModuleState. */
enum class LoadPlan { Config, Suggested, Active, None }

/**
 * The name lists sit beside plain counts: deviceBlocklistMissing, blockedLoadedCount and
 * pendingLoadCount are totals, not lists, and configLine and cliArgs are ready-made texts.
 */
data class ModuleReport(
    val entries: List<ModuleEntry>,
    val configured: List<String>,
    val runtimeBlocked: List<String>,
    val suggested: List<String>,
    val deviceBlocklistPresent: List<String>,
    val deviceBlocklistMissing: Int,
    val effective: List<String>,
    val plan: LoadPlan,
    val configLine: String,
    val cliArgs: String,
    val tooLong: Boolean,
    val runtimeSourceAvailable: Boolean,
    val configSourceAvailable: Boolean,
    val definitionsLoaded: Boolean,
    val source: ModuleSource,
    val blockedLoadedCount: Int,
    val pendingLoadCount: Int,
)

/** The report's small functions, chosen by [kind]. */
class Op(private val kind: Byte) : Selector {
    /**
     * Each kind casts its input to one type, so passing another type throws ClassCastException;
     * e.g. kind 19 needs a ModuleInfo and returns its name.
     */
    override fun invoke(value: Any?): Any? = when (kind.toInt()) {
        // Selects the kernel command-line token that carries the recovery list.
        17 -> (value as String).startsWith(ModuleNames.RECOVERY_PREFIX)
        // A modules.blocklist line reads "blocklist <module>".
        18 -> ModuleNames.canonicalName((value as String).removePrefix("blocklist"))
        19 -> (value as ModuleInfo).name
        // Dependents sort loaded first, then those on the load list, then by name.
        20 -> !(value as ModuleFlags).loaded
        21 -> !(value as ModuleFlags).inLoadList
        22 -> (value as ModuleFlags).name
        23 -> (value as ModuleEntry).status
        24 -> (value as ModuleEntry).name
        // "block_modules=a,b" gives [a, b]. A line with nothing after '=' gives [""], and a line
        // with no '=' is split whole, because substringAfter then returns the entire string.
        25 -> (value as String).substringAfter('=').split(',')
        26, 27 -> (value as String).trim()
        // Expects trimmed input: an untrimmed " # x" is neither empty nor starts with '#', so it
        // would pass.
        28 -> (value as String).isNotEmpty() && !value.startsWith("#")
        29 -> (value as String).startsWith(ModuleNames.CONFIG_PREFIX)
        else -> throw IllegalArgumentException("Unknown op $kind")
    }
}

/** The /ksu_config and modules.blocklist functions, chosen by [kind]. */
class Codec(private val kind: Byte) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = when (kind.toInt()) {
        // Kinds 0 to 3 behave exactly like Op kinds 25 to 28.
        0 -> (value as String).substringAfter('=').split(',')
        1, 2 -> (value as String).trim()
        3 -> (value as String).isNotEmpty() && !value.startsWith("#")
        else -> throw IllegalArgumentException("Unknown codec $kind")
    }
}

/** Kind 17: the element itself, as the key of distinct(). */
class Transform(private val kind: Byte) : (Any?) -> Any? {
    /**
     * Used as an identity key, so distinctBy keeps the first occurrence of each value and drops
     * later ones.
     */
    override fun invoke(value: Any?): Any? =
        if (kind.toInt() == 17) value else throw IllegalArgumentException("Unknown transform $kind")
}

/** Kind 20: whether the module's name is in [names]. */
class SetCheck(private val names: Set<*>, private val kind: Byte) : (Any?) -> Any? {
    /**
     * Names are compared as given, so a name that was not canonicalized, such as "foo-bar", does
     * not match "foo_bar".
     */
    override fun invoke(value: Any?): Any? =
        if (kind.toInt() == 20) (value as ModuleInfo).name in names else throw IllegalArgumentException("Unknown check $kind")
}

/**
 * Kind 8: the name is neither configured ([first]) nor on the device blocklist ([second]). Kind 9:
 * every dependent of the name ([first] maps names to dependents) is on the device blocklist, so
 * blocking it breaks nothing that still loads.
 */
class PairCheck(private val first: Any, private val second: Set<*>, private val kind: Byte) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = when (kind.toInt()) {
        // A name found in either set fails; e.g. with first {a} and second {b}, every name other
        // than a and b passes.
        8 -> value !in (first as Set<*>) && value !in second
        // A name with no map entry has no dependents, and all() over an empty list is true, so
        // that name passes.
        9 -> ((first as Map<*, *>)[value] as List<*>?).orEmpty().all { it in second }
        else -> throw IllegalArgumentException("Unknown check $kind")
    }
}

/** A reference to a ModuleNames method: 13 and 14 isSafeConfigName, 15 canonicalName. */
class MethodRef(arity: Int, receiver: Any?, owner: Class<*>, name: String, signature: String, flags: Int, private val kind: Byte) :
    FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Any?) -> Any? {
    /**
     * Kinds 13 and 14 act the same; the base class carries the reference's owner, name and
     * signature for reflection, while the call itself is dispatched here by kind.
     */
    override fun invoke(value: Any?): Any? = when (kind.toInt()) {
        13, 14 -> ModuleNames.isSafeConfigName(value as String)
        15 -> ModuleNames.canonicalName(value as String)
        else -> throw IllegalArgumentException("Unknown reference $kind")
    }
}

/** Kind 0: the object at an index of [array], or null. */
class JsonArrayGetter(private val array: JSONArray, private val kind: Byte) : (Any?) -> Any? {
    /**
     * optJSONObject returns null for an index out of range or for an element that is not an
     * object, so mapping indices 0 until length() can yield nulls.
     */
    override fun invoke(value: Any?): Any? =
        if (kind.toInt() == 0) array.optJSONObject(value as Int) else throw IllegalArgumentException("Unknown getter $kind")
}
