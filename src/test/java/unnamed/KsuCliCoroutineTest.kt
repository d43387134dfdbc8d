/*
 * Exercises each kind of KsuCliCoroutine block, chosen by number. Before each test a fresh device
 * folder gets busybox with its applets installed through chroot, plus the ksud binary under
 * data/adb. The folder is then named in the device.root property. Tests write kernel, proc, config
 * or canned tool-answer files into that folder and run one kind under runBlocking. After each test
 * both device.root and App.SERVER_PROPERTY are cleared, so no path or server address carries into
 * the next test.
 */
package unnamed

import android.os.Build
import android.view.Choreographer
import android.widget.Toast
import com.xouosu.pro.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Runs the blocks against a device root folder: busybox as its shell, the ksud stand-in, and files. */
@RunWith(RobolectricTestRunner::class)
class KsuCliCoroutineTest {
    @get:Rule val temp = TemporaryFolder()
    private lateinit var root: File

    @Before
    fun device() {
        root = temp.newFolder("device")
        File(root, "dev").mkdir()
        File("/bin/busybox").copyTo(File(root, "bin/busybox")).setExecutable(true)
        // Running busybox --install -s inside the chroot creates its applet links at /bin paths
        // within the folder. waitFor blocks until the install finishes.
        ProcessBuilder("chroot", root.path, "/bin/busybox", "--install", "-s", "/bin").start().waitFor()
        File("stubs/ksud").copyTo(File(root, "data/adb/ksud")).setExecutable(true)
        System.setProperty("device.root", root.path)
    }

    @After
    fun forget() {
        System.clearProperty("device.root")
        System.clearProperty(App.SERVER_PROPERTY)
    }

    private fun file(path: String, text: String) = File(root, path).apply { parentFile!!.mkdirs(); writeText(text) }

    /**
     * Each answer file is named after its command with spaces turned into underscores. For
     * example, "boot-info read-config" becomes ksud.d/boot-info_read-config.
     */
    private fun tool(command: String, answer: String) = file("data/adb/ksud.d/" + command.replace(' ', '_'), answer)

    @Suppress("UNCHECKED_CAST")
    private fun <T> run(kind: Int): T = runBlocking(block = KsuCliCoroutine(2, null, kind.toByte()) as suspend CoroutineScope.() -> T)

    private fun report(): ModuleReport = run(10)

    @Test
    fun moduleReportShowsTheSysfsBlocklistOverTheCommandLine() {
        file("sys/module/kernel/parameters/module_blacklist", "wireguard")
        file("proc/cmdline", "quiet module_blacklist=overlay")
        file("proc/modules", "wireguard 16384 0 - Live 0x0\nzram 32768 1 - Live 0x0\n")
        val report = report()
        // Both sysfs and the command line name modules, and the sysfs module_blacklist wins, so
        // overlay from the command line is ignored.
        assertEquals(listOf("wireguard"), report.runtimeBlocked)
        assertEquals(ModuleSource.Sysfs, report.source)
        assertEquals(LoadPlan.Active, report.plan)
        // entries holds only wireguard, which /proc/modules shows as loaded, hence BlockedLoaded.
        // zram is loaded but not blocked, so it gets no entry.
        assertEquals(ModuleStatus.BlockedLoaded, report.entries.single().status)
        assertEquals("block_modules=wireguard", report.configLine)
        assertEquals("--block-module wireguard", report.cliArgs)
        assertEquals(1, report.blockedLoadedCount)
    }

    @Test
    fun moduleReportTakesTheCommandLineAndRecoversTheConfigFromIt() {
        file("proc/cmdline", "module_blacklist=a,b-c quiet module_blacklist=a,d ksu.block_modules=x,y,../z")
        var report = report()
        // Both module_blacklist parameters are merged in order without repeats, and b-c is
        // normalised to b_c. In ksu.block_modules the name ../z is dropped, leaving x and y.
        assertEquals(listOf("a", "b_c", "d"), report.runtimeBlocked)
        assertEquals(ModuleSource.Cmdline, report.source)
        assertEquals(listOf("x", "y"), report.configured)
        assertTrue(report.configSourceAvailable)
        // With no /ksu_config, the configured names are recovered from ksu.block_modules on the
        // command line, and the plan is Config.
        assertEquals(LoadPlan.Config, report.plan)
        assertEquals("x,y", report.effective.joinToString(","))

        // /ksu_config wins over the recovered names once it names any.
        file("ksu_config", "other=1\nblock_modules=a,q\n")
        report = report()
        assertEquals(listOf("a", "q"), report.configured)
        // The entries are a, b_c and d from the runtime list, each Blocked, followed by q, which
        // is configured but not yet blocked and so ConfigPending.
        assertEquals(listOf(ModuleStatus.Blocked, ModuleStatus.Blocked, ModuleStatus.Blocked, ModuleStatus.ConfigPending),
            report.entries.map { it.status })
        assertEquals(listOf("a", "b_c", "d", "q"), report.entries.map { it.name })
    }

    @Test
    fun moduleReportFollowsDependentsThroughCyclesAndCountsPendingLoads() {
        file("ksu_config", "block_modules=c")
        // The dependency lines form the cycle a to b to c to a. The report must still finish, and
        // it lists c's dependents as b directly and a through b.
        file("lib/modules/modules.dep", "kernel/a.ko: kernel/b.ko\nkernel/b.ko: kernel/c.ko\nkernel/c.ko: kernel/a.ko\nkernel/d.ko:\n")
        file("lib/modules/modules.load", "kernel/b.ko\n# comment\n")
        file("lib/modules/modules.blocklist", "blocklist d\nblocklist gone\n")
        file("proc/modules", "a 1 0 - Live 0x0\n")
        val report = report()
        val c = report.entries.first { it.name == "c" }
        assertEquals("kernel/c.ko", c.path)
        // For these two, the first flag matches a being in /proc/modules and the second matches b
        // being in modules.load.
        assertEquals(listOf(ModuleFlags("a", true, false, false), ModuleFlags("b", false, true, false)), c.dependencies)
        // Only b is listed in modules.load, and the comment line is skipped, so one load is
        // pending.
        assertEquals(1, report.pendingLoadCount)
        assertEquals(listOf("d"), report.deviceBlocklistPresent)
        // The line "blocklist gone" names a module with no modules.dep line, so it counts as
        // missing, while d is present.
        assertEquals(1, report.deviceBlocklistMissing)
        assertEquals(ModuleStatus.DeviceBlocklist, report.entries.first { it.name == "d" }.status)
        assertTrue(report.definitionsLoaded)
    }

    @Test
    fun moduleReportSuggestsOnlyWhenNothingIsConfiguredOrBlocked() {
        file("proc/modules", "zram 1 0 - Live 0x0\noverlay 1 0 - Live 0x0\nwireguard 1 1 x, Live 0x0\nfoo 1 0 - Live 0x0\n")
        file("lib/modules/modules.dep", "k/x.ko: k/wireguard.ko\nk/y.ko: k/overlay.ko\n")
        file("lib/modules/modules.blocklist", "blocklist y\n")
        var report = report()
        // wireguard has a dependent that still loads; foo is not tracked.
        assertEquals(listOf("zram", "overlay"), report.suggested)
        assertEquals(LoadPlan.Suggested, report.plan)
        file("proc/cmdline", "module_blacklist=foo")
        report = report()
        // Once the command line blocks foo, the runtime list is no longer empty, so nothing is
        // suggested and the plan turns Active even though foo is untracked.
        assertEquals(emptyList<String>(), report.suggested)
        assertEquals(LoadPlan.Active, report.plan)
    }

    @Test
    fun moduleReportFlagsAJoinedListOver255Characters() {
        // Sixteen names of 15 characters plus 15 commas join to exactly 255 characters. Appending
        // x makes 256, the shortest length that is flagged.
        val names = (1..16).map { "m%014d".format(it) }
        file("ksu_config", "block_modules=" + names.joinToString(","))
        val report = report()
        assertEquals(255, report.effective.joinToString(",").length)
        assertFalse(report.tooLong)
        file("ksu_config", "block_modules=" + names.joinToString(",") + "x")
        assertTrue(report().tooLong)
    }

    @Test
    fun moduleReportIsNullWhenTheShellFails() {
        // Without bin/sh in the chroot the shell cannot start, and the report comes back null
        // rather than as an exception.
        File(root, "bin/sh").delete()
        assertNull(report())
    }

    @Test
    fun statusVersionInfoListAndValueResetGoThroughTheTool() {
        tool("status", "ok\n")
        tool("version", "12345\n")
        tool("info", "kernel: 6.6\n")
        tool("list", "one\n\ntwo\n")
        file("data/adb/ksud.d/value", "old")
        // Trailing newlines are trimmed from the answers, and kinds 1 and 5 both return the status
        // answer.
        assertEquals("ok", run(1))
        assertEquals("12345", run(2))
        assertEquals("kernel: 6.6", run(4))
        assertEquals("ok", run(5))
        // Blank lines in the list answer are dropped.
        assertEquals(listOf("one", "two"), run(7))
        // Kind 9 empties ksud.d/value; its return value is not checked.
        run<Any>(9)
        assertEquals("", File(root, "data/adb/ksud.d/value").readText())
    }

    @Test
    fun zygiskModulesSkipRejectedEntriesAndMalformedJsonGivesNone() {
        tool("zygisk modules", """{"modules":[{"id":"lsp","name":"LSP"},{"name":"no id"},null]}""")
        // Only the entry with an id survives; the entry without an id and the null entry are
        // skipped. The remaining fields come back as an empty string and true.
        assertEquals(listOf(ZygiskModule("lsp", "LSP", "", true)), run(3))
        tool("zygisk modules", "{broken")
        // Unparseable JSON yields an empty list instead of an exception.
        assertEquals(emptyList<Any>(), run(3))
    }

    /**
     * Serves a release JSON from a temporary folder, points App.SERVER_PROPERTY at the server and
     * runs kind 8, the update check. The JSON's first asset has no download URL, so only the
     * second can match. use closes the server afterwards, including a server passed in.
     */
    private fun release(name: String, url: String, server: LocalServer? = null): UpdateInfo {
        val data = temp.newFolder()
        File(data, "releases/example-org/example-manager").mkdirs()
        File(data, "releases/example-org/example-manager/manager-ci.json").writeText(
            """{"name":"build (12345)","body":"notes","assets":[{"name":"x.txt"},{"name":"$name","browser_download_url":"$url"}]}"""
        )
        val local = server ?: LocalServer(data, "t")
        System.setProperty(App.SERVER_PROPERTY, local.url)
        return local.use { run(8) }
    }

    @Test
    fun updateCheckFindsTheApkForThisAbiOnTheReleaseApi() {
        val apk = "Example_Manager_v2_12345-${Build.SUPPORTED_ABIS[0]}-release.apk"
        val url = "https://github.com/example-org/example-manager/releases/download/manager-ci/$apk"
        // The version 12345 comes from the release name, and the asset name must carry this
        // device's first supported ABI.
        assertEquals(UpdateInfo(12345, url, "notes"), release(apk, url))
    }

    @Test
    fun updateCheckRejectsOtherAbisOffSiteUrlsHttpErrorsAndStoreInstalls() {
        val base = "https://github.com/example-org/example-manager/releases/download/manager-ci/"
        val apk = "Example_Manager_v2_12345-${Build.SUPPORTED_ABIS[0]}-release.apk"
        // Each case yields the empty UpdateInfo: an asset built for another ABI, a download URL on
        // another host, a server with no release file, and an app installed by a store package.
        assertEquals(UpdateInfo(), release("Example_Manager_v2_12345-mips-release.apk", base + "a.apk"))
        assertEquals(UpdateInfo(), release(apk, "https://example.com/$apk"))
        assertEquals(UpdateInfo(), release(apk, base + apk, LocalServer(temp.newFolder(), "t")))
        val context = RuntimeEnvironment.getApplication()
        @Suppress("DEPRECATION")
        context.packageManager.setInstallerPackageName(context.packageName, "com.android.vending")
        assertEquals(UpdateInfo(), release(apk, base + apk))
    }

    @Test
    fun bootInfoComesFromTheTool() {
        // Partition names are trimmed and blank lines dropped.
        tool("boot-info available-partitions", "boot\n\n init_boot \n")
        tool("boot-info read-config", "spoof_release=\"5.10.0\"\nspoof_version=v1\nallow_shell=0\nallow_shell= 1\n")
        tool("boot-info current-kmi", "android14-6.1")
        tool("boot-info default-partition", " init_boot\n")
        tool("boot-info supported-kmis", "android13-5.15\n\nandroid14-6.1\n")
        tool("boot-info is-ab-device", "TRUE\n")
        assertEquals(listOf("boot", "init_boot"), run(11))
        // Quotes are stripped from values. A later allow_shell line overrides an earlier one, and
        // " 1" trims to 1, giving true.
        assertEquals(BootConfig("5.10.0", "v1", true), run(12))
        assertEquals("android14-6.1", run(13))
        assertEquals("init_boot", run(14))
        assertEquals(listOf("android13-5.15", "android14-6.1"), run(17))
        // TRUE in capitals still reads as true.
        assertEquals(true, run(18))
    }

    @Test
    fun extensionListMergesV2DetailsIntoV1AndV3ReplacesBoth() {
        val v1 = "EXTENSION_LIST_V1 name=a version=2 enabled=1 running=0 timestamp=x installing=0 builtin=0\n" +
            "EXTENSION_LIST_V1 name=b version=bad enabled=1 running=1 timestamp=5 installing=0 builtin=0\n" +
            "EXTENSION_LIST_V1 name=c version=1 enabled=0 running=0 timestamp=9 installing=1 builtin=0\n"
        val v2 = "EXTENSION_LIST_V2 name=a version=2 source=store priority=7 builtin=1 autostart=1 visible=1 removable=0\n" +
            "EXTENSION_LIST_V2 name=only2 version=1 source=store priority=1 builtin=0 autostart=0 visible=0 removable=0\n"
        tool("extension list", v1 + v2 + "EXTENSION_LIST_END\nEXTENSION_LIST_V1 name=late version=1 enabled=1 running=1 timestamp=1 installing=0 builtin=0\n")
        // The V1 lines give the base records. a's non-numeric timestamp x reads as 0, b is dropped
        // for its non-numeric version, and c is kept. The V2 lines then fill in details only for
        // names already listed, so a's builtin comes from V2 and only2 is ignored. Nothing after
        // EXTENSION_LIST_END is read.
        assertEquals(
            mapOf(
                "a" to ExtensionInfo("a", 2, true, false, 0, false, true, 7, true, true, false),
                "c" to ExtensionInfo("c", 1, false, false, 9, true, false, 0, false, false, false),
            ),
            run(15),
        )
        tool("extension list", v1 + v2 + "EXTENSION_LIST_V3 name=z version=3 source=s priority=2 enabled=1 running=1 " +
            "timestamp=4 installing=0 builtin=0 autostart=1 visible=0 removable=1\n")
        // Once a V3 line appears, its records alone are returned and the V1 and V2 lines are
        // discarded.
        assertEquals(mapOf("z" to ExtensionInfo("z", 3, true, true, 4, false, false, 2, true, false, true)), run(15))
    }

    @Test
    fun loadedTrackedModulesWithoutDependentsInTrackedOrder() {
        file("proc/modules", "overlay 1 0 - Live 0x0\nwireguard 1 1 x, Live 0x0\nzram 1 0 - Live 0x0\nfoo 1 0 - Live 0x0\n")
        // Kind 16 lists loaded modules from a fixed tracked set and skips any with users, such as
        // wireguard, and untracked ones, such as foo. The result follows the set's order rather
        // than /proc/modules, so zram comes before overlay.
        assertEquals(listOf("zram", "overlay"), run(16))
    }

    @Test
    fun superuserCountAndMagiskCheck() {
        file("data/adb/ksu/allowlist", "10123\n10456\n\n10789\n")
        // Blank lines in the allowlist are not counted, leaving three uids.
        assertEquals(3, run(20))
        assertEquals(false, run(21))
        // An executable bin/magisk in the chroot is enough for kind 21 to report true, and the
        // check logs its result under the KsuCli tag.
        file("bin/magisk", "#!/bin/sh\n").setExecutable(true)
        assertEquals(true, run(21))
        assertTrue(ShadowLog.getLogsForTag("KsuCli").any { it.msg == "has magisk: true" })
    }

    @Test
    fun resultToastsShowTheirStrings() {
        val expected = mapOf(
            23 to (R.string.theme_export_failed to Toast.LENGTH_SHORT),
            24 to (R.string.theme_export_success to Toast.LENGTH_SHORT),
            25 to (R.string.theme_export_failed to Toast.LENGTH_SHORT),
            26 to (R.string.settings_avc_spoof_failed to Toast.LENGTH_LONG),
            27 to (R.string.settings_mount_hide_reboot_required to Toast.LENGTH_LONG),
            28 to (R.string.settings_selinux_hide_reboot_required to Toast.LENGTH_LONG),
        )
        // The shadow keeps only the latest toast, so each kind is checked right after its run.
        for ((kind, toast) in expected) {
            run<Any>(kind)
            assertEquals(RuntimeEnvironment.getApplication().getString(toast.first), ShadowToast.getTextOfLatestToast())
            assertEquals(toast.second, ShadowToast.getLatestToast().duration)
        }
    }

    @Test
    fun settingsLoadAndTheSmallBlocks() {
        SettingsStore.open(RuntimeEnvironment.getApplication()).setBlurRadius(7F)
        // Kind 29 loads the settings from SettingsStore, so the stored blur radius comes back.
        assertEquals(7F, run<SettingsData>(29).blurRadius)
        // Kind 0 returns this thread's Choreographer, and kinds 6, 19 and 22 finish with Unit.
        assertSame(Choreographer.getInstance(), run(0))
        for (kind in listOf(6, 19, 22)) assertSame(Unit, run(kind))
    }
}
