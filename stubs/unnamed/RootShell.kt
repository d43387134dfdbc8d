// Stand-in for the root-shell library (not served here): each command runs with `sh` for real, on
// this machine, or inside the device root folder that the `device.root` setting names (by chroot;
// the folder holds a static busybox as /bin/sh and the device's files).
package unnamed

import java.io.Closeable
import java.io.InputStream
import kotlin.concurrent.thread

/** [globalMnt] asks for the global mount namespace; this machine has only the one. */
class RootShell(@Suppress("unused") private val globalMnt: Boolean) : Closeable {

    fun isRoot(): Boolean = ShellCommand(this).apply { add("id -u") }.exec().out().firstOrNull()?.trim() == "0"

    override fun close() {}

    internal fun start(script: String): Process {
        val root = System.getProperty("device.root")
        return ProcessBuilder(if (root == null) listOf("sh", "-c", script) else listOf("chroot", root, "/bin/sh", "-c", script)).start()
    }
}

class ShellCommand(private val shell: RootShell) {
    private val commands = mutableListOf<String>()

    /** Collects the output lines when set. */
    @JvmField var sections: MutableList<String>? = null

    /** Fed to the commands' standard input when set. */
    @JvmField var input: InputStream? = null

    fun add(vararg command: String) {
        commands += command
    }

    fun exec(): ShellResult {
        val process = shell.start(commands.joinToString("\n"))
        val err = mutableListOf<String>()
        val errors = thread { err += process.errorStream.bufferedReader().readLines() }
        process.outputStream.use { stdin -> input?.copyTo(stdin) }
        val out = sections ?: mutableListOf()
        out += process.inputStream.bufferedReader().readLines()
        errors.join()
        return ShellResult(process.waitFor() == 0, out, err)
    }
}

class ShellResult(private val success: Boolean, private val out: List<String>, private val err: List<String>) {
    fun isSuccess() = success
    fun out() = out
    fun err() = err
}
